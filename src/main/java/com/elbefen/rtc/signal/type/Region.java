/*
 * Region choice passed to Authenticate, where null sends none.
 */
package com.elbefen.rtc.signal.type;

/**
 * Signal server region. The lower-case names are sent as they are in authenticate.
 */
public enum Region {
    live,
    stage,
    test
}
