/*
 * A WorkManager task that reports the given endpoint as available. It sends a JSON POST to the
 * signal server for the app's stored region. Success, retry or failure is chosen from the HTTP
 * result and the kind of exception.
 */
package ee.valmero.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ee.valmero.config.ConfigProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class PongWorker extends Worker {

    public static final String KEY_ENDPOINT = "endpoint";

    public PongWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String endpoint = getInputData().getString(KEY_ENDPOINT);

        // A missing or empty endpoint fails at once, with no network call and no retry.
        if (endpoint == null || endpoint.isEmpty()) {
            return Result.failure();
        }

        try {
            String server = ConfigProvider.getSignalServer(getAppRegion());
            // For endpoint "abc" the path is "/rest/user/abc/status/available". The endpoint is
            // also sent in the JSON body.
            String endpointStr = "/rest/user/" + endpoint + "/status/available";

            URL url = new URL("https://" + server + endpointStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("endpoint", endpoint);

            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonRequest.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            int responseCode = conn.getResponseCode();
            // Only 200 counts as success. Any other code, such as 204 or 503, asks WorkManager to
            // retry.
            if (responseCode == 200) {
                Log.d("PongWorker", "Pong sent successfully");
                return Result.success();
            } else {
                Log.e("PongWorker", "Failed with HTTP " + responseCode);
                return Result.retry(); // Retry if not 200
            }

        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so this clause must stay before
            // the IOException one to be reached.
            Log.e("PongWorker", "DNS resolution failed, retrying...", e);
            return Result.retry(); // DNS might not be restored yet
        } catch (IOException e) {
            Log.e("PongWorker", "Network error, retrying...", e);
            return Result.retry();
        } catch (Exception e) {
            // Errors that are not IOExceptions, such as a JSONException, end the work without
            // retrying.
            Log.e("PongWorker", "Unexpected error", e);
            return Result.failure(); // Don't retry for JSON errors, etc.
        }
    }


    private String getAppRegion() {
        // The region defaults to "live" when no value has been stored.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("valmero", Context.MODE_PRIVATE);
        return sp.getString("app_region", "live");
    }
}
