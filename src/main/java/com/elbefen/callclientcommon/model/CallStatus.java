/*
 * Holds the changing state of one call session for the local user: the remote party, whether this
 * side started the call, the ringing, in-call, hold, video and local audio flags, the corner for
 * the self preview and the start time of the last call. Only the local user is fixed at
 * construction. Every other field starts at its default and is changed through setters by the code
 * that drives the call.
 */
package com.elbefen.callclientcommon.model;

import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Region;

public class CallStatus {

    private final CallUser callUser;
    private CallUser currentCaller;
    private boolean callInitiator;
    private boolean isCallRinging = false;
    private boolean inCall = false;
    private boolean isOnHold;
    private boolean hdVideo;
    private boolean isVideoEnabled;
    /**
     * Local audio starts enabled, while every other boolean flag starts false.
     */
    private boolean localAudioEnabled = true;
    /**
     * Default corner for the self preview; PreviewGravity.apply turns TOP_RIGHT into a rectangle
     * measured from the parent's top and right edges.
     */
    private int selfPreviewGravity = PreviewGravity.TOP_RIGHT;
    private long lastCallStartTime;
    private boolean isEndedIntentionally = false;
    /**
     * Created lazily as a placeholder for a caller who is not known; see getUnknownFriend.
     */
    private CallUser unknownFriend;
    private String origin;


    private Region region;
    private CameraName defaultCameraName = CameraName.FRONT;

    public CallStatus(CallUser callUser ){
        this.callUser = callUser;
    }

    /**
     * A null caller is replaced by the shared placeholder from getUnknownFriend, so right after
     * this call getCurrentCaller is not null.
     */
    public void setCurrentCallerOrUnknown(CallUser currentCaller) {
        if (currentCaller == null) {
            this.currentCaller = getUnknownFriend();
        } else
            this.currentCaller = currentCaller;
    }

    public CallUser getUnknownFriend() {
        // The placeholder is built once from two nulls and an empty string, then cached. Repeated
        // calls return the same instance until setUnknownFriend replaces it.
        if (unknownFriend == null) {
            unknownFriend = new CallUser(null,null,"");
        }
        return unknownFriend;
    }
    public CallUser getCallUser() {
        return callUser;
    }

    public boolean isCallInitiator() {
        return callInitiator;
    }

    public void setCallInitiator(boolean callInitiator) {
        this.callInitiator = callInitiator;
    }

    public boolean isCallRinging() {
        return isCallRinging;
    }

    public void setCallRinging(boolean callRinging) {
        isCallRinging = callRinging;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    public boolean isOnHold() {
        return isOnHold;
    }

    public void setOnHold(boolean onHold) {
        isOnHold = onHold;
    }

    public boolean isHdVideo() {
        return hdVideo;
    }

    public void setHdVideo(boolean hdVideo) {
        this.hdVideo = hdVideo;
    }

    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        isVideoEnabled = videoEnabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public void setLocalAudioEnabled(boolean localAudioEnabled) {
        this.localAudioEnabled = localAudioEnabled;
    }

    public int getSelfPreviewGravity() {
        return selfPreviewGravity;
    }

    public void setSelfPreviewGravity(int selfPreviewGravity) {
        this.selfPreviewGravity = selfPreviewGravity;
    }

    public long getLastCallStartTime() {
        return lastCallStartTime;
    }

    public void setLastCallStartTime(long lastCallStartTime) {
        this.lastCallStartTime = lastCallStartTime;
    }

    public boolean isEndedIntentionally() {
        return isEndedIntentionally;
    }

    public void setEndedIntentionally(boolean endedIntentionally) {
        isEndedIntentionally = endedIntentionally;
    }

    public CallUser getCurrentCaller() {
        return currentCaller;
    }

    /**
     * Unlike setCurrentCallerOrUnknown, this stores null as given, so getCurrentCaller can return
     * null afterwards.
     */
    public void setCurrentCaller(CallUser currentCaller) {
        this.currentCaller = currentCaller;
    }

    /**
     * Passing null here makes the next getUnknownFriend call build a fresh placeholder.
     */
    public void setUnknownFriend(CallUser unknownFriend) {
        this.unknownFriend = unknownFriend;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public CameraName getDefaultCameraName() {
        return defaultCameraName;
    }

    public void setDefaultCameraName(CameraName defaultCameraName) {
        this.defaultCameraName = defaultCameraName;
    }
}
