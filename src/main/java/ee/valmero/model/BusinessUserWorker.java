/*
 * Ties a worker record to its employer User; that employer is its only field, and it starts null.
 */
package ee.valmero.model;

/**
 * Link between an employer business user and a worker user.
 */
public class BusinessUserWorker extends BaseEntity {
    private static final long serialVersionUID = 20171102L;

    private User employer;

    public User getEmployer() {
        return employer;
    }

    public void setEmployer(User employer) {
        this.employer = employer;
    }
}
