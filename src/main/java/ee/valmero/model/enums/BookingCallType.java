/*
 * Call media a booking can use, a narrower set than BookingCommunicationType.
 */
package ee.valmero.model.enums;

public enum BookingCallType {
    AUDIO,
    VIDEO
}
