/*
 * Tracks the telephony call state from phone-state broadcasts and tells a listener when a call
 * goes off-hook or returns to idle. startReceiver must run before any events arrive. stopReceiver
 * unregisters the receiver and drops the context and listener, so the instance cannot be started
 * again.
 */
package com.elbefen.callclientcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getSimpleName();

    public interface OnPhoneCallStateListener {
        void onPhoneCallAnswer();
        void onPhoneCallEnd();
    }

    private Context context;
    private OnPhoneCallStateListener listener;
    /**
     * Starts idle, so isPhoneIdle is true before any broadcast arrives.
     */
    private String phoneState = TelephonyManager.EXTRA_STATE_IDLE;

    public PhoneStateReceiver(Context context, OnPhoneCallStateListener listener) {
        this.context = context;
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Phone state changed to ").append(state);
        Log.d(TAG, logBuilder.toString() + this);
        // The state is stored before the checks. A ringing state or a missing extra therefore
        // fires neither callback and leaves both queries false.
        phoneState = state;
        if (isCallActive()) {
            listener.onPhoneCallAnswer();
        } else if (isPhoneIdle()) {
            listener.onPhoneCallEnd();
        }
    }

    public boolean isCallActive(){
        return TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState);
    }
    public boolean isPhoneIdle(){
        return TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState);
    }

    public void startReceiver() {
        Log.d(TAG, "startReceiver()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void stopReceiver() {
        context.unregisterReceiver(this);
        context = null;
        listener = null;
    }
}
