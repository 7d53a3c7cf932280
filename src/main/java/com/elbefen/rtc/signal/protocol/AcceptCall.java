/*
 * Sends acceptCall with empty parameters; onSuccess gets the reply's parameters as they are, or
 * null.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

/**
 * Accepts the call that is ringing for this user.
 */
public class AcceptCall extends OutboundMessage {

    public AcceptCall(ResponseListener listener) {
        super(Op.acceptCall, listener);
    }
}
