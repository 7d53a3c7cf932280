/*
 * Base activity for screens that can place calls: it applies the saved app locale on creation,
 * creates a CallHandler on demand and forwards permission results to it. Once the call service has
 * started, and after a permission result while online, it uploads a log of device details and
 * permission grants. The upload subscription is kept so it can be disposed in onDestroy and so no
 * second upload starts while one is pending.
 */
package ee.valmero.ui.callclient;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.controller.UserController;
import ee.valmero.model.PhonePermissionLog;
import ee.valmero.model.User;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

public abstract class CallSupportedActivity extends AppCompatActivity implements AppUtil.PermissionsRequester {

    /**
     * Subscription of the latest permission log upload; a value that is not disposed means an
     * upload is still pending.
     */
    private DisposableObserver<?> permissionLogSubscription;

    /**
     * Null until initCallHandler or startCall runs.
     */
    protected CallHandler callHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = getDocApp().appLocale.get();
        // Resources are updated for any stored locale other than "en_GB".
        if (!lang.equals("en_GB")) {
            AppUtil.updateResources(getContext(), lang);
        }
    }

    @Override
    protected void onDestroy() {

        // Disposes a pending upload so its callbacks don't run after the activity is gone.
        if (null != permissionLogSubscription &&
                !permissionLogSubscription.isDisposed()) {
            permissionLogSubscription.dispose();
        }

        super.onDestroy();
    }

    private void sendPermissionLog() {
        // Any exception while gathering or sending the log is printed and swallowed, so a failed
        // upload never reaches the caller.
        try {

            Context context = getContext();

            PhonePermissionLog log = new PhonePermissionLog();
            log.setDeviceId(UserController.getDeviceId(context));
            log.setModelName(Build.MANUFACTURER + " " + Build.MODEL);
            log.setOsVersion(Build.VERSION.RELEASE);
            log.setPlatform(PlatformOrigin.ANDROID.name());
            log.setAppVersion(AppUtil.getAppVersionName(context));
            log.setCameraPermission(AppUtil.isCameraPermissionGranted(context));
            log.setMicrophonePermission(AppUtil.isMicrophonePermissionGranted(context));
            log.setNotificationPermission(AppUtil.isNotificationPermissionGranted(context));
            log.setMediaPermission(AppUtil.isMediaPermissionGranted(context));

            // The response is observed with a DisposeOnCompleteObserver; the success log line is
            // written for each item it receives, and errors go to the error log.
            permissionLogSubscription = getDocApp().getGenericController()
                    .sendPhonePermissionLog(log).subscribeWith(new DisposeOnCompleteObserver<PhonePermissionLog>() {
                        @Override
                        public void onNext(PhonePermissionLog log) {
                            Log.d("CallSupportedActivity", "Permission log sent: " + log.getId());
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            Log.e("CallSupportedActivity", "Unable to send permission log data.", t);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ApplicationEntryPoint getDocApp() {
        return (ApplicationEntryPoint) getApplication();
    }

    /** The logged-in user; not named getUser, which Context declares in the SDK compiled against. */
    public abstract User getSessionUser();

    @Override
    public Context getContext() { return this; }

    public void initCallHandler() {
        // The handler receives the session user; the permission log is sent only when the call
        // service could be started.
        callHandler = new CallHandler(this, getDocApp(), getSessionUser());

        if (callHandler.initCallService()) {
            sendPermissionLog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (null != callHandler) {
            callHandler.onRequestPermissionsResult(requestCode, grantResults);
        }

        // Sends a fresh log when no upload is pending and the device is online, so each permission
        // answer is reported.
        if ((null == permissionLogSubscription || permissionLogSubscription.isDisposed()) &&
                getDocApp().isOnline()) {
            sendPermissionLog();
        }
    }

    public void startCall(final User callee) {
        if (null == callHandler) {
            initCallHandler();
            // With no handler yet, the call is tried 1000 ms after initCallHandler on the current
            // thread's looper; with an existing handler it runs at once.
            new Handler().postDelayed(() -> callHandler.handleCallUser(callee), 1000);
        } else {
            callHandler.handleCallUser(callee);
        }
    }

}
