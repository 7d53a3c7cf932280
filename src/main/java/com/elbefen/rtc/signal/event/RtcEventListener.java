/*
 * Receives offers, answers, ICE candidates and custom JSON that the other party sends through
 * signalling.
 */
package com.elbefen.rtc.signal.event;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface RtcEventListener extends SignalEventListener {
    void onRtcOffer(SessionDescription sessionDescription);

    void onRtcAnswer(SessionDescription sessionDescription);

    void onRtcIceCandidate(IceCandidate iceCandidate);

    void onRtcCustom(JSONObject json);
}
