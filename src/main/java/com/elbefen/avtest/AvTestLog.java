/*
 * Holds one snapshot of a test run as a mutable bean: a platform and state string, five Boolean
 * flags, a start value and four bitrate values. Callers fill it through the setters in any order,
 * and toString turns whatever has been set into a single JSON object string. Each getter and
 * setter simply reads or replaces its own field, and nothing is checked or derived.
 */
package com.elbefen.avtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the implicit default constructor exists, so every field starts as null. The boxed types let
 * null mean "not recorded yet", which is distinct from false or zero.
 */
public class AvTestLog {
    private String platform;
    private String state;
    /**
     * Each Boolean flag is tri-state: true, false, or null when its setter was never called or was
     * passed null.
     */
    private Boolean notificationsAllowed;
    private Boolean microphoneAllowed;
    private Boolean cameraAllowed;
    private Boolean signalServerConnected;
    private Boolean networkSpeedNormal;
    /**
     * The class fixes no unit for this value. It is stored and emitted exactly as given.
     */
    private Long started;
    /**
     * Like the started value, the four bitrate fields carry no unit here and pass straight through
     * to the JSON.
     */
    private Long audioOutputBitrate;
    private Long audioInputBitrate;
    private Long videoOutputBitrate;
    private Long videoInputBitrate;

    public Boolean getNotificationsAllowed() {
        return notificationsAllowed;
    }

    public void setNotificationsAllowed(Boolean notificationsAllowed) {
        this.notificationsAllowed = notificationsAllowed;
    }

    public Boolean getCameraAllowed() {
        return cameraAllowed;
    }

    public void setCameraAllowed(Boolean cameraAllowed) {
        this.cameraAllowed = cameraAllowed;
    }

    public Boolean getSignalServerConnected() {
        return signalServerConnected;
    }

    public void setSignalServerConnected(Boolean signalServerConnected) {
        this.signalServerConnected = signalServerConnected;
    }

    public Boolean getNetworkSpeedNormal() {
        return networkSpeedNormal;
    }

    public void setNetworkSpeedNormal(Boolean networkSpeedNormal) {
        this.networkSpeedNormal = networkSpeedNormal;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Boolean getMicrophoneAllowed() {
        return microphoneAllowed;
    }

    public void setMicrophoneAllowed(Boolean microphoneAllowed) {
        this.microphoneAllowed = microphoneAllowed;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getStarted() {
        return started;
    }

    public void setStarted(Long started) {
        this.started = started;
    }

    public Long getAudioOutputBitrate() {
        return audioOutputBitrate;
    }

    public void setAudioOutputBitrate(Long audioOutputBitrate) {
        this.audioOutputBitrate = audioOutputBitrate;
    }

    public Long getAudioInputBitrate() {
        return audioInputBitrate;
    }

    public void setAudioInputBitrate(Long audioInputBitrate) {
        this.audioInputBitrate = audioInputBitrate;
    }

    public Long getVideoOutputBitrate() {
        return videoOutputBitrate;
    }

    public void setVideoOutputBitrate(Long videoOutputBitrate) {
        this.videoOutputBitrate = videoOutputBitrate;
    }

    public Long getVideoInputBitrate() {
        return videoInputBitrate;
    }

    public void setVideoInputBitrate(Long videoInputBitrate) {
        this.videoInputBitrate = videoInputBitrate;
    }

    @Override
    public String toString() {
        // In org.json, put with a null value removes the key instead of writing null. Unset fields
        // are therefore absent from the output; with only platform set to "android", the result is
        // {"platform":"android"}.
        try {
            JSONObject object = new JSONObject();
            object.put("platform", getPlatform());
            object.put("state", getState());
            object.put("notificationsAllowed", getNotificationsAllowed());
            object.put("cameraAllowed", getCameraAllowed());
            object.put("microphoneAllowed", getMicrophoneAllowed());
            object.put("signalServerConnected", getSignalServerConnected());
            object.put("networkSpeedNormal", getNetworkSpeedNormal());
            object.put("started", getStarted());
            object.put("audioOutputBitrate", getAudioOutputBitrate());
            object.put("audioInputBitrate", getAudioInputBitrate());
            object.put("videoOutputBitrate", getVideoOutputBitrate());
            object.put("videoInputBitrate", getVideoInputBitrate());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}
