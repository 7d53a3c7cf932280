/*
 * Turns broadcast commands into calls on a listener. startReceiver registers this receiver for one
 * custom action, and onReceive reads a byte command and the extras from the intent, then invokes
 * answerCall, makeVoiceCall or hangUpCall. The listener is fixed at construction. It is called on
 * the main thread, because registration passes no handler.
 */
package com.elbefen.callclientcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.elbefen.rtc.signal.type.CallUser;

public class CallServiceCommandsReceiver extends BroadcastReceiver {

    private static final String TAG = CallServiceCommandsReceiver.class.getSimpleName();

    private final CallServiceCommandsListener listener;

    public interface CallServiceCommandsListener {
        void answerCall();

        void makeVoiceCall(String callNumber, boolean isVideo, CallUser user, boolean isFromCallApp);

        void hangUpCall();
    }


    public CallServiceCommandsReceiver(CallServiceCommandsListener listener) {
        this.listener = listener;
    }

    public void startReceiver(Context context) {
        IntentFilter filter = new IntentFilter("com.elbefen.callclient.receiver.CallServiceCommandsReceiver");

        // From Android 13 a receiver registered at runtime can declare whether other apps may send
        // to it. This one is registered as exported, so broadcasts from outside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // getByte returns 0 when the key is absent, so an intent that has extras but no action is
        // handled as answer.
        byte action = bundle.getByte("extra_action");
        Log.d(TAG, "Received call service command w/action=" + action);
        // 0 = answer, 1 = make call, 2 = hang up
        switch (action) {
            case 1:
                CallUser user = getUserInformationFromIntent(bundle);
                // Both flags default to true when absent.
                boolean isVideo = bundle.getBoolean("EXTRA_VIDEO_ENABLED", true);
                boolean isFromCallApp = bundle.getBoolean("EXTRA_IS_SENCHAT_CALL", true);
                listener.makeVoiceCall(user.getEndpoint(), isVideo, user, isFromCallApp);
                break;
            case 2:
                listener.hangUpCall();
                break;
            case 0:
                listener.answerCall();
                break;
            default:
                break;
        }
    }

    /**
     * Missing extras come back as null strings and a 0 id rather than failing.
     */
    private CallUser getUserInformationFromIntent(Bundle extras) {
        String callNumber = extras.getString("extra_phone_number");
        long elbefenId = extras.getLong("EXTRA_CALLEE_ID");
        String firstName = extras.getString("EXTRA_CALLEE_FIRSTNAME");
        String lastName = extras.getString("EXTRA_CALLEE_LASTNAME");
        String photoUrl = extras.getString("EXTRA_CALLEE_PHOTOURL");
        return new CallUser(elbefenId, firstName, lastName, callNumber, photoUrl);
    }

}
