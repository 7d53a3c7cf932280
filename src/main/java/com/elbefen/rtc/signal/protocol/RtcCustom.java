/*
 * Sends one key-value pair as the rtcCustom parameters, letting through any data JSON can hold.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends custom data to the other party as {"<type>": <data>}. On the other side each key of the
 * rtcCustom parameters reaches CustomDataListener.onCustomDataReceived(key, value), and the type
 * "mediaStateChange" with {"<source>": muted} reaches onMediaStateChange.
 */
public class RtcCustom extends OutboundMessage {

    /**
     * The only key of the parameters; for example, type "note" with data "hi" gives {"note":"hi"}.
     */
    private final String type;
    /**
     * A null here still sends the key, with a JSON null value, unlike put with a plain null.
     */
    private final Object data;

    public RtcCustom(String type, Object data, ResponseListener listener) {
        super(Op.rtcCustom, listener);
        this.type = type;
        this.data = data;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        // wrap turns maps, collections and arrays into JSON and null into JSONObject.NULL.
        parameters.put(type, JSONObject.wrap(data));
        return parameters;
    }
}
