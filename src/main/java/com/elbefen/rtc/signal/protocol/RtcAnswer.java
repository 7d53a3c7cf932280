/*
 * Wraps a local SessionDescription in the rtcAnswer parameters; the type is taken from the
 * description itself, not fixed to "answer".
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * Sends the local answer as {"answer": {"type": "answer", "sdp": "..."}}, the shape the
 * MessageReader reads from a rtcAnswer event.
 */
public class RtcAnswer extends OutboundMessage {

    private final SessionDescription sessionDescription;

    public RtcAnswer(SessionDescription sessionDescription, ResponseListener listener) {
        super(Op.rtcAnswer, listener);
        this.sessionDescription = sessionDescription;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject answer = new JSONObject();
        // Type.ANSWER becomes "answer"; Locale.ROOT keeps the letters the same whatever the
        // device's language.
        answer.put("type", sessionDescription.type.name().toLowerCase(Locale.ROOT));
        // The SDP text is sent as it is; a null description would drop the "sdp" key.
        answer.put("sdp", sessionDescription.description);
        JSONObject parameters = new JSONObject();
        parameters.put("answer", answer);
        return parameters;
    }
}
