/*
 * Guards every outgoing call in three steps. It refuses the call when the app reports being
 * offline, and wraps transport failures in NetworkException while letting cancelled calls rethrow
 * their own IOException. Once a response arrives, it clears stored cookies when a session call is
 * rejected. Its only state is the injected app and Cookies objects.
 */
package ee.valmero.api;

import android.util.Log;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.exception.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sits on the session-based client, after ApiHeaders. A request that cannot reach the backend
 * fails with NetworkException. Every HTTP answer is handed on unchanged with its body unread: the
 * callers read the status and the error body themselves (204 while a Mobile-ID/Smart-ID check is
 * pending, 403 with a text code on login, 403 with the consent reason on the prescription list,
 * 401 as a failed login). On a 401 from a session endpoint (/rest/) the stored session cookie is
 * dead, so it is dropped.
 */
public class RestErrorInterceptor implements Interceptor {

    private static final String TAG = RestErrorInterceptor.class.getSimpleName();
    /**
     * Matched against the encoded path, so "/rest/profile" matches while "/restore" or
     * "/api/login" does not.
     */
    private static final String SESSION_PATH = "/rest/";

    private final ApplicationEntryPoint app;
    private final Cookies cookies;

    public RestErrorInterceptor(final ApplicationEntryPoint app, final Cookies cookies) {
        this.app = app;
        this.cookies = cookies;
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        // Checked before proceed, so an offline call never reaches the network and no Response is
        // produced.
        if (!app.isOnline()) {
            Log.w(TAG, "Offline, not sending " + request.url().encodedPath());
            throw new NetworkException();
        }

        final Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // A cancelled call (disposed subscriber) is not a network failure.
            if (chain.call().isCanceled()) {
                throw e;
            }
            Log.w(TAG, "Failed reaching " + request.url().encodedPath(), e);
            final NetworkException networkException = new NetworkException();
            // initCause keeps the original IOException reachable from the NetworkException for
            // logging and inspection.
            networkException.initCause(e);
            throw networkException;
        }

        // All three conditions must hold. For example, a 401 on "/rest/profile" with valid cookies
        // deletes them, but the same 401 on a path outside /rest/, or when isValid() is already
        // false, leaves the cookies alone.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED
                && request.url().encodedPath().startsWith(SESSION_PATH)
                && cookies.isValid()) {
            Log.w(TAG, "Session rejected by " + request.url().encodedPath() + ", dropping stored cookies");
            cookies.delete();
        }
        // Every status, including 401 and other errors, comes back without an exception, since
        // only the 401 case is inspected above.
        return response;
    }
}
