/*
 * Puts connectivity and permission checks in front of calls made from one activity: it starts the
 * call service once call permissions are held, and for a chosen user opens the call-type dialog.
 * handleCallUser stores the callee before asking for permissions, so onRequestPermissionsResult
 * can resume the call when the grant arrives later.
 */
package ee.valmero.ui.callclient;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.call.CallService;
import ee.valmero.model.User;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.ToastUtil;
import ee.valmero.utils.UiUtil;

class CallHandler {

    private static final String TAG = "CallHandler";
    /**
     * Cast to AppUtil.PermissionsRequester during the checks, so the activity must implement that
     * interface or a ClassCastException is thrown.
     */
    private AppCompatActivity activity;
    private ApplicationEntryPoint app;
    private User user;
    /**
     * Callee of the latest handleCallUser call, kept until the permission result comes back.
     */
    private User pendingCallee;

    CallHandler(AppCompatActivity activity, ApplicationEntryPoint app, User user) {
        this.activity = activity;
        this.app = app;
        this.user = user;
    }

    boolean initCallService() {
        // The service starts only when the permissions are already held; the returned flag tells
        // the caller whether they were.
        boolean isSuccess = AppUtil.checkOrRequestCallPermissions((AppUtil.PermissionsRequester) activity, false);

        if (isSuccess) {
            startCallService();
        }

        return isSuccess;
    }

    void handleCallUser(final User callee) {
        // When offline, shows a toast and returns before any permission request.
        if (!app.isOnline()) {
            ToastUtil.notify(app, R.string.no_connection);
            return;
        }

        pendingCallee = callee;
        boolean isSuccess = AppUtil.checkOrRequestCallPermissions((AppUtil.PermissionsRequester) activity, true);

        if (isSuccess) {
            makeCall(callee);
        } else {
            // When the check fails, the settings dialog is shown instead of the call dialog.
            UiUtil.showOpenSettingsDialog(activity);
        }
    }

    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Acts only when AppUtil.arePermissionsGranted accepts the results; every other request
        // code is ignored.
        if (AppUtil.arePermissionsGranted(grantResults)) {
            // 3: make call; 4 and 7: enable camera call
            if (3 == requestCode) {
                Log.d(TAG, "Request make call permission success");
                // Calls the callee passed to handleCallUser.
                makeCall(pendingCallee);
            } else if (4 == requestCode || 7 == requestCode) {
                Log.d(TAG, "Request camera call enable success");
                startCallService();
            }
        }
    }

    private void makeCall(final User callee) {
        // A null callee, for example when code 3 arrives without an earlier handleCallUser, does
        // nothing.
        if (null != callee) {
            Log.d(TAG, String.format("Start call with: %s %s %s",
                    callee.getName(), callee.getPhoneNumber(), callee.getFileUrl()));
            ChooseCallTypeDialogFragment.newInstance(callee.getPhoneNumber(), callee.getName(), callee.getFileUrl())
                    .show(activity.getSupportFragmentManager(), ChooseCallTypeDialogFragment.DIALOG_ID);
        }
    }

    private void startCallService() {
        CallService.startCallService(activity);
    }
}
