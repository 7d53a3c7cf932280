/*
 * Receives an incoming call request with the caller and whether only audio is wanted.
 */
package com.elbefen.rtc.signal.event;

import com.elbefen.rtc.signal.type.CallUser;

public interface CallRequestListener extends SignalEventListener {
    /**
     * The flag is the requestCall event's audioOnly value.
     */
    void onCallRequest(CallUser caller, boolean audioOnly);
}
