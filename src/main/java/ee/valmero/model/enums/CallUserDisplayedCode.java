/*
 * Codes shown to a user when a call ends, chosen through CallEndCode.
 */
package ee.valmero.model.enums;

public enum CallUserDisplayedCode {
    BUSY,
    CALL_ENDED,
    NO_ANSWER,
    MISSED_CALL
}
