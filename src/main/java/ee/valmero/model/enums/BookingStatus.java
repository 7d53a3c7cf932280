/*
 * Booking states; declaration order fixes each constant's ordinal and compareTo result.
 */
package ee.valmero.model.enums;

public enum BookingStatus {
    BOOKED,
    TIMEOUT,
    PAYED,
    CONFIRMED,
    DECLINED,
    COMPLETED,
    REFUNDED,
    RESERVED
}
