/*
 * Wraps a local SessionDescription in the rtcOffer parameters, taking the type name from the
 * description.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SessionDescription;

/**
 * Sends the local offer as {"offer": {"type": "offer", "sdp": "..."}}, the shape the
 * MessageReader reads from a rtcOffer event.
 */
public class RtcOffer extends OutboundMessage {

    private final SessionDescription sessionDescription;

    public RtcOffer(SessionDescription sessionDescription, ResponseListener listener) {
        super(Op.rtcOffer, listener);
        this.sessionDescription = sessionDescription;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject offer = new JSONObject();
        // Type.OFFER gives "offer"; lower-casing with Locale.ROOT avoids letter changes that
        // depend on the locale.
        offer.put("type", sessionDescription.type.name().toLowerCase(Locale.ROOT));
        offer.put("sdp", sessionDescription.description);
        JSONObject parameters = new JSONObject();
        // toString adds the id and op around this object, giving
        // {"id":…,"op":"rtcOffer","parameters":{"offer":{…}}}.
        parameters.put("offer", offer);
        return parameters;
    }
}
