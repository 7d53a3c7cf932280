/*
 * Runs one side of a call on top of RtcClient and adds the Android audio side: ring and ringback
 * tones, audio focus, microphone mute and a speaker reset. init must run first. It registers the
 * broadcast command receiver, creates the focus listener and builds the RtcClient, passing it a
 * main-looper Handler and this object as both call listener and contact listener. RtcClient
 * callbacks then start or stop tones and focus, while the public methods pass user actions on to
 * the client. quit undoes init and nulls the client, so the status getters only work between init
 * and quit.
 */
package com.elbefen.callclientcommon.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.elbefen.callclientcommon.model.CallStatus;
import com.elbefen.callclientcommon.model.CameraName;
import com.elbefen.callclientcommon.receiver.CallServiceCommandsReceiver;
import com.elbefen.callclientcommon.util.SoundUtil;
import com.elbefen.rtc.signal.event.ContactUpdateListener;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Region;

import java.util.List;

public abstract class CallClient implements RtcClient.RtcClientListener, ContactUpdateListener,
        CallServiceCommandsReceiver.CallServiceCommandsListener {
    private static final String TAG = CallClient.class.getSimpleName();
    public static final String ORIGIN_ELBEFEN_COM = "elbefen.com";
    private final Context context;
    private RtcClient rtcClient;
    private final Handler handler;
    private boolean isMicOn = true;
    /**
     * Passed to both requestAudioFocus and abandonAudioFocus, so the same instance releases the
     * focus it took; it is null until init runs.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener;
    private CallServiceCommandsReceiver commandsReceiver;

    public RtcClient getRtcClient() {
        return rtcClient;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Ignores every focus change; an instance exists only so that the focus calls have a listener
     * to pass.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    }

    protected void startReceivers() {
        // Answer, make-call and hang-up commands broadcast by other apps reach this client.
        commandsReceiver = new CallServiceCommandsReceiver(this);
        commandsReceiver.startReceiver(context);
    }

    public void init(Region region, String pairingID, String referrer, CallUser localUser) {
        Log.d(TAG, "starting callclient");

        // The receiver is registered before the RtcClient exists, so a command that arrives in
        // between finds rtcClient null and is dropped by the null checks in answerCall,
        // makeVoiceCall and hangUpCall.
        startReceivers();

        afChangeListener = new AudioFocusListener();

        // This object is passed twice: once as the RtcClient listener and once as the contact
        // update listener.
        rtcClient = new RtcClient(context, region, pairingID, referrer, localUser, handler, this, this);
    }

    @Override
    public void onOnline() {

    }

    @Override
    public void onOffline() {

    }

    @Override
    public void onStreamStarted() {

    }

    @Override
    public void onContactUpdates(List<CallUser> callUserList, boolean isOnlineContactsOnly) {

    }

    @Override
    public void onCallConnected(boolean isVideoEnabled) {
        Log.d(TAG, "isAudioEnabled = true,isVideoEnabled = " + isVideoEnabled);
        // Ring and ringback share one player in SoundUtil, so this stops whichever tone is
        // playing, including the ringback of an outgoing call.
        SoundUtil.stopRingTone();
    }

    @Override
    public void onCallRinging(CallUser caller, boolean isVideoEnabled) {
        handleIncomingCall();
    }

    @Override
    public void onCallOnHold(boolean onHold) {

    }

    @Override
    public void onCallEnded(CallResolution resolution) {
        Log.d(TAG, "callEnded: Call end reason:" + (resolution != null ? resolution.getCode() : "null") + " - " + (resolution != null ? resolution.getDescription() : "null"));
        SoundUtil.stopRingTone();
        // Unmutes both the system microphone and the stream, so the next call starts with the mic
        // on, whatever was set during this one.
        setMic(true);
        SoundUtil.abandonAudioFocus(context, afChangeListener);
    }

    @Override
    public void onCallStarted() {
        // Outgoing path: take voice-call focus, play ringback on the voice-call stream, then hand
        // over to the subclass hook.
        SoundUtil.requestAudioFocus(context, afChangeListener);
        SoundUtil.startRingbackTone(context);
        onCallRingingAtRecipient();
    }

    /**
     * Called from onCallStarted after the ringback tone has started.
     */
    protected abstract void onCallRingingAtRecipient();

    public CallClient(Context applicationContext) {
        context = applicationContext;
        // Bound to the main looper and handed to RtcClient in init.
        handler = new Handler(applicationContext.getMainLooper());
    }

    public boolean handleIncomingCall() {
        Log.d(TAG, "handleIncomingCall");
        // Without a client the check is skipped and the phone rings. With a client but no current
        // caller, the call ended before this ran, so false is returned and no tone starts.
        if (rtcClient != null && rtcClient.getCallStatus().getCurrentCaller() == null) {
            Log.d(TAG, "currentCaller was null. lets not go on with initializing incoming call(call endend in the meanwhile)");
            return false;
        }
        SoundUtil.startRingTone(context);

        return true;
    }

    public void answerCall() {
        Log.d(TAG, "Picking up");
        if (rtcClient == null) {
            Log.e(TAG, "rtcClient not initialized yet!? not gonna answer that call");
            return;
        }
        // The tone is stopped before answering, and onCallConnected stops it again later.
        SoundUtil.stopRingTone();
        rtcClient.answerCall();
    }

    public void answerCall(ViewGroup targetViewForVideo) {
        if (rtcClient != null && targetViewForVideo != null) {
            rtcClient.setViewForVideo(targetViewForVideo);
        }
        answerCall();
    }

    public void makeVoiceCall(String pairingId, ViewGroup targetViewForVideoCall, CallUser localUser) {
        // A null view means an audio-only call, a non-null view means video; the view is only
        // attached if init has run.
        boolean useVideo = targetViewForVideoCall != null;
        if (rtcClient != null && useVideo) {
            rtcClient.setViewForVideo(targetViewForVideoCall);
        }

        // No auth token is passed on this path.
        makeVoiceCall(pairingId, useVideo, localUser, null);
    }
    
    public void makeVoiceCall(String pairingId, boolean useVideo, CallUser localUser) {
        makeVoiceCall(pairingId, useVideo, localUser, null);
    }
    
    @Override
    public void makeVoiceCall(String callNumber, boolean isVideo, CallUser user, boolean isFromCallApp) {
        // Entry point for broadcast commands; isFromCallApp does not change the path taken.
        makeVoiceCall(callNumber, isVideo, user);
    }

    public void makeVoiceCall(String pairingId, boolean useVideo, CallUser localUser, String authToken) {
        Log.d(TAG, "makeVoiceCall with video: " + useVideo);
        if (rtcClient == null) {
            Log.e(TAG, "rtcClient not initialized yet!? not gonna make that call");
            return;
        }
        rtcClient.placeCall(pairingId, localUser, useVideo, authToken);
    }

    public void hangUpCall() {
        Log.d(TAG, "Hanging up");
        // The tone is stopped even when no client exists, so hanging up before init still silences
        // a ringing phone.
        SoundUtil.stopRingTone();
        if (rtcClient == null) {
            Log.e(TAG, "rtcClient not initialized yet!? not gonna hangup that call");
            return;
        }
        rtcClient.hangUpCall(null);
    }

    public void setOnHold(boolean onHold) {
        // Like enableHdVideo and getCallStatus, this needs init to have run and quit not to have
        // run yet.
        rtcClient.setOnHold(onHold);
    }

    public boolean toggleMic() {
        // isMicOn starts true, so the first toggle mutes and returns false.
        setMic(!isMicOn);
        return isMicOn;
    }

    public void setDefaultCamera(CameraName cameraName) {
        setDefaultCamera(cameraName, false);
    }

    public void setDefaultCamera(CameraName cameraName, boolean allowFallback) {
        if (rtcClient == null) {
            throw new IllegalStateException("init CallClient first then setDefaultCamera(...)");
        }
        // Sets the flag on the caller's own CameraName object before storing it in the call
        // status.
        cameraName.setAllowFallback(allowFallback);
        this.getCallStatus().setDefaultCameraName(cameraName);
    }

    public void setMic(boolean on) {
        SoundUtil.setMicrophone(context, on);
        isMicOn = on;
        // After quit() the client is gone; a hang-up it sent may still end the call here.
        if (rtcClient != null) {
            rtcClient.muteMic(!on);
        }
    }

    public boolean isCameraPresent(){
        return rtcClient != null && rtcClient.isCameraPresent();
    }

    public void setSelfPreviewGravity(int gravity) {
        getCallStatus().setSelfPreviewGravity(gravity);
    }

    public boolean isOutgoingCall() {
        return getCallStatus().isCallInitiator();
    }

    public CallUser getCurrentCaller() {
        return getCallStatus().getCurrentCaller();
    }

    public boolean isVideoEnabled() {
        return getCallStatus().isVideoEnabled();
    }

    public boolean isEndedIntentionally() {
        return getCallStatus().isEndedIntentionally();
    }

    public CallStatus getCallStatus() {
        return rtcClient.getCallStatus();
    }

    public void quit() {
        Log.d(TAG,"quiting callclient");
        
        // Besides turning the speaker off, setSpeakerphone also raises voice-call volume to its
        // maximum.
        SoundUtil.setSpeakerphone(context, false); //restore speaker phone

        if (commandsReceiver != null) {
            context.unregisterReceiver(commandsReceiver);
            // Nulling the field makes a second quit skip unregistering.
            commandsReceiver = null;
        }

        if (rtcClient != null) {
            rtcClient.quit();
            rtcClient = null;
        }
    }

    public void enableHdVideo(boolean isHd) {
        rtcClient.enableHdVideo(isHd);
    }
}
