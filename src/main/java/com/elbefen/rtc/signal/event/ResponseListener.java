/*
 * Receives one request's outcome: the parsed result or a SignalException.
 */
package com.elbefen.rtc.signal.event;

import com.elbefen.rtc.signal.exception.SignalException;

/**
 * Result of one request. Both methods run on the main thread, like the Notifier's events.
 */
public interface ResponseListener {
    void onSuccess(Object response);

    void onFailure(SignalException e);
}
