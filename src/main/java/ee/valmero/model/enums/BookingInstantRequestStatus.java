/*
 * States an instant booking request can take, six in all.
 */
package ee.valmero.model.enums;

public enum BookingInstantRequestStatus {
    PAYING,
    PENDING,
    CANCELLED,
    ACCEPTED,
    TIMEOUT,
    REPEAT_PENDING
}
