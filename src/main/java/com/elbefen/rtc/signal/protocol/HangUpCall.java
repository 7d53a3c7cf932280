/*
 * Sends hangUpCall whose only parameter is the optional callId; onSuccess receives the reply's
 * parameters unchanged.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hangs up the current call. Without a callIdOverride the server picks the user's current call.
 * (RtcClient passes its HangupDetail name in this position.)
 */
public class HangUpCall extends OutboundMessage {

    private final String callIdOverride;

    public HangUpCall(String callIdOverride, ResponseListener listener) {
        super(Op.hangUpCall, listener);
        this.callIdOverride = callIdOverride;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        // A null override leaves the object empty, {}; "c1" would give {"callId":"c1"}.
        parameters.put("callId", callIdOverride);
        return parameters;
    }
}
