/*
 * Shows a short toast with a custom layout whose text is the given string resource. The work is
 * posted to the main looper, so callers on any thread can use it.
 */
package ee.valmero.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ee.valmero.R;

import java.util.Objects;

public class ToastUtil {
    public static void notify(final Context context, final int messageRes) {
        Handler handler = new Handler(Looper.getMainLooper());
        // A post is queued even when the caller is already on the main thread, so the toast
        // appears after the current message finishes rather than during this call.
        handler.post(() -> {
            LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View layout = inflater.inflate(R.layout.toast_layout, null);

            TextView text = layout.findViewById(R.id.toast_message);
            text.setText(messageRes);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        });
    }
}
