/*
 * Booking history statuses; All_STATUSES keeps mixed case, so valueOf needs it exactly.
 */
package ee.valmero.model.enums;

public enum BookingHistoryStatus {
    All_STATUSES,
    CONFIRMED,
    DECLINED,
    COMPLETED,
    RESERVED
}
