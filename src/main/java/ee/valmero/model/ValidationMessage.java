/*
 * One-field holder for the error code string. Unlike the entity classes, it is not Serializable.
 */
package ee.valmero.model;

/**
 * A validation error code returned by the backend, e.g. OverlapWithOtherBooking.
 */
public class ValidationMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
