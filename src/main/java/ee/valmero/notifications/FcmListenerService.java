/*
 * Receives Firebase Cloud Messaging callbacks and forwards them. Once created, the service pulls
 * its FcmManager from the application's component. It hands each new token to the application's
 * registerFcm and passes each message's data map to FcmManager.handleMessage. Injection in
 * onCreate must run before onMessageReceived, since fcmManager stays null until then.
 */
package ee.valmero.notifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ee.valmero.ApplicationEntryPoint;

import javax.inject.Inject;

public class FcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "FcmListenerService";

    @Inject
    protected FcmManager fcmManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Tries the Application object first, then the application context; if neither is an
        // ApplicationEntryPoint, nothing is injected.
        if (getApplication() instanceof ApplicationEntryPoint) {
            ((ApplicationEntryPoint) getApplication()).getAppComponent().inject(this);
        } else if (getApplicationContext() instanceof ApplicationEntryPoint) {
            ((ApplicationEntryPoint) getApplicationContext()).getAppComponent().inject(this);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Received new FCM token: " + token);
        ((ApplicationEntryPoint) getApplication()).registerFcm(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM message received.");
        fcmManager.handleMessage(remoteMessage.getData());
    }
}
