/*
 * Wraps one local IceCandidate in the rtcIceCandidate parameters, renaming its sdp field to
 * "candidate".
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * Sends one candidate as {"iceCandidate": {"sdpMid", "sdpMLineIndex", "candidate"}}, the shape the
 * MessageReader reads from a rtcIceCandidate event.
 */
public class RtcIceCandidate extends OutboundMessage {

    private final IceCandidate iceCandidate;

    public RtcIceCandidate(IceCandidate iceCandidate, ResponseListener listener) {
        super(Op.rtcIceCandidate, listener);
        this.iceCandidate = iceCandidate;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject candidate = new JSONObject();
        // A null sdpMid drops the key, since put removes a key it is given with null.
        candidate.put("sdpMid", iceCandidate.sdpMid);
        // Sent as a JSON number: the index of the m-line the candidate belongs to.
        candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
        candidate.put("candidate", iceCandidate.sdp);
        JSONObject parameters = new JSONObject();
        parameters.put("iceCandidate", candidate);
        return parameters;
    }
}
