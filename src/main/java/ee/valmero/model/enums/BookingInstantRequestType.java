/*
 * Kinds of instant booking request; the trailing comma is legal Java.
 */
package ee.valmero.model.enums;

public enum BookingInstantRequestType {
    CONSULTATION,
    PRESCRIPTION_REQUEST,
}
