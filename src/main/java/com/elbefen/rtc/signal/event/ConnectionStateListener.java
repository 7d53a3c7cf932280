/*
 * Receives each change of the signalling connection's state.
 */
package com.elbefen.rtc.signal.event;

import com.elbefen.rtc.signal.type.ConnectionState;

public interface ConnectionStateListener extends SignalEventListener {
    void onConnectionStateChange(ConnectionState connectionState);
}
