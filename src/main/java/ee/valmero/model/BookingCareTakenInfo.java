/*
 * Holds a name and a personalCode on top of BaseEntity's id and timestamps; both are plain strings
 * that stay null when absent.
 */
package ee.valmero.model;

/**
 * The person a booking is made for, when it is not the booking user.
 */
public class BookingCareTakenInfo extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String name;
    private String personalCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned as stored; nothing here checks its format.
     */
    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String personalCode) {
        this.personalCode = personalCode;
    }
}
