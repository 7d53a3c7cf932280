/*
 * The states a request to join a business can take.
 */
package ee.valmero.model.enums;

public enum BusinessUserJoinRequestStatus {
    PENDING,
    ACCEPTED,
    REJECTED
}
