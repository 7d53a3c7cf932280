/*
 * Android service that owns one call client and hands it to bound screens through a local binder.
 * The client is built lazily by checkCallClient, which runs on every start command and from
 * answerCall or makeCall when no client exists yet. The other methods forward to the client when
 * it exists and otherwise do nothing. A start carrying a caller endpoint extra puts the service in
 * the foreground at once. Destroying the service quits the client and drops it.
 */
package ee.valmero.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.AndroidRuntimeException;
import android.util.Log;

import ee.valmero.utils.NotificationUtil;

public class CallService extends Service {

    private static final String TAG = CallService.class.getSimpleName();

    private DocAppCallClient client;

    private final IBinder binder = new CallServiceBinder();

    public static void startCallService(Context context) {
        Intent intent = new Intent(context, CallService.class);

        try {
            context.startService(intent);
        } catch (AndroidRuntimeException exception) {
            // Rethrows with a message of its own, keeping the original failure as the cause.
            throw new AndroidRuntimeException("Failed starting call service", exception);
        }
    }

    public static void stopCallService(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so the extra is
        // read only after a null check. Only a start that carries a caller endpoint goes
        // foreground here.
        if (intent != null && intent.hasExtra(DocAppCallClient.CALLER_ENDPOINT)) {
            startForeground(NotificationUtil.IN_CALL_NOTIFICATION_ID,
                    NotificationUtil.buildInCallNotification(this,
                            intent.getStringExtra(DocAppCallClient.CALLER_NAME),
                            intent.getStringExtra(DocAppCallClient.CALLER_ENDPOINT),
                            true,
                            "ValmeRoCalls").build());
        }

        checkCallClient();

        return START_STICKY;
    }

    public DocAppCallClient getClient() {
        return client;
    }

    public void checkCallClient() {
        // Create the call client lazily if it doesn't exist yet
        if (client == null) {
            Log.d(TAG, "onStartCommand(): initializing DocAppCallClient");

            // The client constructor may stop this service again when permissions or the user's
            // call credentials are missing.
            client = new DocAppCallClient(this);
        }
    }

    public void setClientListener(DocAppCallClient.DocAppCallClientListener listener) {
        if (client != null) {
            client.setListener(listener);
        }
    }

    public void setTimerListener(DocAppCallClient.CallClientTimerListener listener) {
        if (client != null) {
            client.setTimerListener(listener);
        }
    }

    public int getCurrentCallState() {
        if (client != null) {
            return client.getCurrentCallState();
        }
        // -1 tells callers that no client exists, since the client's own states start at 1.
        return -1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Passes null as the video view on unbind and ignores any failure. Returning true asks the
        // system to call onRebind on a later bind.
        try {
            if (client != null) {
                client.getRtcClient().setViewForVideo(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Ignore call service unbind failure!");
        }
        return true;
    }

    public void answerCall() {
        if (client != null) {
            client.answerCall();
        } else {
            // Without a client this only creates one, and no call is answered.
            checkCallClient();
        }
    }

    /**
     * Sets the callee's display name on the current caller after placing the call. Without a
     * client, only the client is created and no call is made.
     */
    public void makeCall(String callee, String calleeName, boolean videoEnabled) {
        if (client != null) {
            client.makeVoiceCall(callee, videoEnabled, null);
            client.getCurrentCaller().setFirstName(calleeName);
        } else {
            checkCallClient();
        }
    }

    public void hangUpCall() {
        if (client != null) {
            client.hangUpCall();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "onTaskRemoved()");

        if (client != null) {
            // Leaves the service running and only drops its foreground state when the app's task
            // is removed.
            client.setServiceToForeground(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        if (client != null) {
            client.quit();
            // Nulling the client makes later forwarding calls no-ops until checkCallClient builds
            // a new one.
            client = null;
        }
    }

    /**
     * Binder to be call from user clients
     */
    public class CallServiceBinder extends Binder {

        /**
         * Returns this running service, so a screen bound in the same process can call its methods
         * directly.
         */
        public CallService getService() {
            return CallService.this;
        }
    }
}
