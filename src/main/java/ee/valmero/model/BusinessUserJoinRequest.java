/*
 * Records a request to join an employer, with the platform it came from and a status enum value.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BusinessUserJoinRequestStatus;

/**
 * A user's request to join an employer (business user).
 */
public class BusinessUserJoinRequest extends BaseEntity {
    private static final long serialVersionUID = 20171102L;

    /**
     * A whole User object, so the employer's own fields travel with the request.
     */
    private User employer;
    /**
     * Free text; any value is accepted.
     */
    private String platform;
    private BusinessUserJoinRequestStatus status;

    public User getEmployer() {
        return employer;
    }

    public void setEmployer(User employer) {
        this.employer = employer;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public BusinessUserJoinRequestStatus getStatus() {
        return status;
    }

    public void setStatus(BusinessUserJoinRequestStatus status) {
        this.status = status;
    }
}
