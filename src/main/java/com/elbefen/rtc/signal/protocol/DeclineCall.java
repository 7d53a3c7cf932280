/*
 * Sends declineCall with an optional callId; onSuccess gets the reply's parameters unparsed.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declines the ringing call. Without a callIdOverride the server picks the user's current call.
 */
public class DeclineCall extends OutboundMessage {

    /**
     * May be null; a value such as "c1" gives the parameters {"callId":"c1"}, and null gives {}.
     */
    private final String callIdOverride;

    public DeclineCall(String callIdOverride, ResponseListener listener) {
        super(Op.declineCall, listener);
        this.callIdOverride = callIdOverride;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        // put with a null value leaves the key out.
        parameters.put("callId", callIdOverride);
        return parameters;
    }
}
