/*
 * Single-value enum; valueOf with any other name throws IllegalArgumentException.
 */
package ee.valmero.model.enums;

/**
 * Why a call ended, as stored in a call data record.
 */
public enum HangupCause {
    HUNG_UP
}
