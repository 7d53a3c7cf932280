/*
 * Holds the inviting employer as a User and adds nothing else to BaseEntity besides its serial
 * version.
 */
package ee.valmero.model;

/**
 * Invitation from an employer to become its worker.
 */
public class BusinessUserWorkerInvitation extends BaseEntity {
    private static final long serialVersionUID = 20171102L;

    private User employer;

    public User getEmployer() {
        return employer;
    }

    public void setEmployer(User employer) {
        this.employer = employer;
    }
}
