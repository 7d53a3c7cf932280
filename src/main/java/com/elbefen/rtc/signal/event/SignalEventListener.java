package com.elbefen.rtc.signal.event;

/**
 * Common type of all signalling event listeners. Notifier.register sorts a listener into the lists
 * of the sub-interfaces it implements.
 */
public interface SignalEventListener {
}
