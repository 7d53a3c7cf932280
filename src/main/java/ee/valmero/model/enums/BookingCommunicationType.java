/*
 * Channels a booking can use, including NONE for no channel.
 */
package ee.valmero.model.enums;

public enum BookingCommunicationType {
    AUDIO,
    CHAT,
    NONE,
    PHONE,
    VIDEO
}
