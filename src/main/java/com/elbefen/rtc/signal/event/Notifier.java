/*
 * Fans signalling events out to registered listeners on the Android main thread. At registration a
 * listener object is sorted into one list per listener interface it implements, so one object can
 * sit in several lists at once. Each event method walks the matching list and posts one runnable
 * per listener to a main-looper Handler, so callbacks run later, on the UI thread, in registration
 * order. Registration, removal and dispatch all take the instance lock, so no list changes while a
 * loop is walking it.
 */
package com.elbefen.rtc.signal.event;

import android.os.Handler;
import android.os.Looper;

import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class Notifier implements
        ConnectionStateListener,
        CallRequestListener,
        CallStatusListener,
        ContactUpdateListener,
        RtcEventListener {

    /**
     * Single shared instance; SignalClient reaches listeners only through it.
     */
    private final static Notifier instance = new Notifier();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread raised the
     * event.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final ArrayList<ConnectionStateListener> connectionStateListeners = new ArrayList<>();
    private final ArrayList<ContactUpdateListener> contactUpdateListeners = new ArrayList<>();
    private final ArrayList<CallRequestListener> callRequestListeners = new ArrayList<>();
    private final ArrayList<CallStatusListener> callStatusListeners = new ArrayList<>();
    private final ArrayList<RtcEventListener> rtcEventListeners = new ArrayList<>();

    private Notifier() { }

    public static Notifier getInstance() {
        return instance;
    }

    /**
     * No duplicate check: registering the same object twice makes it receive each event twice. A
     * null argument fails every instanceof test and is ignored.
     */
    public synchronized void register(SignalEventListener eventListener) {
        if (eventListener instanceof ConnectionStateListener) {
            connectionStateListeners.add((ConnectionStateListener) eventListener);
        }
        if (eventListener instanceof ContactUpdateListener) {
            contactUpdateListeners.add((ContactUpdateListener) eventListener);
        }
        if (eventListener instanceof CallRequestListener) {
            callRequestListeners.add((CallRequestListener) eventListener);
        }
        if (eventListener instanceof CallStatusListener) {
            callStatusListeners.add((CallStatusListener) eventListener);
        }
        if (eventListener instanceof RtcEventListener) {
            rtcEventListeners.add((RtcEventListener) eventListener);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so an object registered twice needs two
     * calls to disappear fully.
     */
    public synchronized void unregister(SignalEventListener eventListener) {
        if (eventListener instanceof ConnectionStateListener) {
            connectionStateListeners.remove(eventListener);
        }
        if (eventListener instanceof ContactUpdateListener) {
            contactUpdateListeners.remove(eventListener);
        }
        if (eventListener instanceof CallRequestListener) {
            callRequestListeners.remove(eventListener);
        }
        if (eventListener instanceof CallStatusListener) {
            callStatusListeners.remove(eventListener);
        }
        if (eventListener instanceof RtcEventListener) {
            rtcEventListeners.remove(eventListener);
        }
    }

    /**
     * Called by SignalClient.disconnect; empties every list at once.
     */
    public synchronized void unregisterAll() {
        connectionStateListeners.clear();
        contactUpdateListeners.clear();
        callRequestListeners.clear();
        callStatusListeners.clear();
        rtcEventListeners.clear();
    }

    @Override
    public synchronized void onConnectionStateChange(final ConnectionState connectionState) {
        for (ConnectionStateListener listener : connectionStateListeners) {
            // The lambda captures this listener, so a listener removed after the post but before
            // the runnable runs still receives this event.
            Runnable runnable = () -> listener.onConnectionStateChange(connectionState);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onContactUpdates(List<CallUser> updatedContacts, boolean appRelative) {
        for (ContactUpdateListener listener : contactUpdateListeners){
            // The same list object is handed to every listener, not a copy per listener.
            Runnable runnable = () -> listener.onContactUpdates(updatedContacts, appRelative);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onCallRequest(final CallUser caller, final boolean video) {
        for (CallRequestListener listener : callRequestListeners) {
            Runnable runnable = () -> listener.onCallRequest(caller, video);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onCallAccept() {
        for (CallStatusListener listener : callStatusListeners) {
            // The method reference binds the listener now, with the same delayed-delivery effect
            // as the lambdas.
            Runnable listenerRunnable = listener::onCallAccept;
            handler.post(listenerRunnable);
        }
    }

    @Override
    public synchronized void onMediaStateChange(final String userId, final boolean muted) {
        for (CallStatusListener listener : callStatusListeners) {
            Runnable runnable = () -> listener.onMediaStateChange(userId, muted);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onCallEnd(final CallResolution callResolution) {
        // Every CallStatusListener gets the same resolution value.
        for (CallStatusListener listener : callStatusListeners) {
            Runnable runnable = () -> listener.onCallEnd(callResolution);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onRtcOffer(final SessionDescription sessionDescription) {
        for (RtcEventListener listener : rtcEventListeners) {
            Runnable runnable = () -> listener.onRtcOffer(sessionDescription);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onRtcAnswer(final SessionDescription sessionDescription) {
        for (RtcEventListener listener : rtcEventListeners) {
            Runnable runnable = () -> listener.onRtcAnswer(sessionDescription);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onRtcIceCandidate(final IceCandidate iceCandidate) {
        for (RtcEventListener listener : rtcEventListeners) {
            Runnable runnable = () -> listener.onRtcIceCandidate(iceCandidate);
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void onRtcCustom(final JSONObject json) {
        // The same JSONObject is shared by all listeners, so a change made by one is visible to
        // those that run after it.
        for (RtcEventListener listener : rtcEventListeners) {
            Runnable runnable = () -> listener.onRtcCustom(json);
            handler.post(runnable);
        }
    }


}
