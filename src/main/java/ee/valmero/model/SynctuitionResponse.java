/*
 * Wraps one status string rather than an enum, so any status value the sender uses passes through
 * unchanged.
 */
package ee.valmero.model;

/**
 * Answer of the Synctuition (meditation add-on) activation, e.g. status ACTIVATED or NO_USER.
 */
public class SynctuitionResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
