/*
 * Renaming a constant breaks name-based mapping to the library enum, because valueOf throws
 * IllegalArgumentException for unknown names.
 */
package ee.valmero.model.enums;

/**
 * Detail of how a call was hung up; the names match the call library's RtcClient.HangupDetail.
 */
public enum HangupDetail {
    CONNECTION_LOST,
    NORMAL_CLEARING,
    SIGNAL_CLIENT_CONNECTION_LOST,
    ICE_CONNECTION_LOST,
    ORIGINATOR_CANCEL,
    PROGRESS_TIMEOUT,
    USER_BUSY,
    UNAVAILABLE
}
