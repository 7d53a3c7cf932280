/*
 * Sends ping with empty parameters; onSuccess means the server answered it.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.Op;

public class Ping extends OutboundMessage {

    public Ping(ResponseListener listener) {
        super(Op.ping, listener);
    }
}
