/*
 * Sends requestCall with the target endpoint, the audio-only flag and optional custom text; the
 * reply's parameters reach onSuccess unparsed.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the user behind target (an endpoint). The flag is sent as "audioOnly", the name the
 * requestCall event uses on the callee's side; SignalClient's callers name it video, but RtcClient
 * already passes the negated video flag.
 */
public class RequestCall extends OutboundMessage {

    private final String target;
    private final boolean audioOnly;
    private final String customData;

    public RequestCall(String target, boolean audioOnly, String customData, ResponseListener listener) {
        super(Op.requestCall, listener);
        this.target = target;
        this.audioOnly = audioOnly;
        this.customData = customData;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("target", target);
        // Always present; for example a target "e1", audioOnly true and no custom data give
        // {"target":"e1","audioOnly":true}.
        parameters.put("audioOnly", audioOnly);
        // A null customData drops the "custom" key, as put does with any null value.
        parameters.put("custom", customData);
        return parameters;
    }
}
