/*
 * Receives call acceptance, the other party's mute changes by source, and the end of the call.
 */
package com.elbefen.rtc.signal.event;

import com.elbefen.rtc.signal.type.CallResolution;

public interface CallStatusListener extends SignalEventListener {
    void onCallAccept();

    void onMediaStateChange(String source, boolean muted);

    void onCallEnd(CallResolution callResolution);
}
