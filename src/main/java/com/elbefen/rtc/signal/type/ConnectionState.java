/*
 * Signalling connection states passed to ConnectionStateListener.
 */
package com.elbefen.rtc.signal.type;

public enum ConnectionState {
    DISCONNECTED,
    TRYING_TO_CONNECT,
    CONNECTED
}
