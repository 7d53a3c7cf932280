/*
 * Carries a remote user's id and presence status. Unlike most models here, it implements
 * Serializable directly instead of extending BaseEntity.
 */
package ee.valmero.model;

import java.io.Serializable;

/**
 * Presence status of a remote user, e.g. AVAILABLE, BUSY or ONLINE.
 */
public class ContactPresence implements Serializable {
    private static final long serialVersionUID = 20170629L;

    private Long remoteId;
    /**
     * A plain string, not an enum, so unknown status values pass through unchanged.
     */
    private String status;

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
