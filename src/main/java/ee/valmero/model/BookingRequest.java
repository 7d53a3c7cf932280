/*
 * Carries the contact details and comment a user sends with the chosen BusinessService when asking
 * for a time; every field is nullable, set through setters and not validated here.
 */
package ee.valmero.model;

/**
 * Request for a consultation time when no suitable time slot is free.
 */
public class BookingRequest extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * The requested service is held as a whole BusinessService object, not just as its id.
     */
    private BusinessService businessService;
    /**
     * email and phone are plain strings; nothing here checks their format or that at least one of
     * them is set.
     */
    private String email;
    private String phone;
    private String firstname;
    private String lastname;
    private String comment;

    public BusinessService getBusinessService() {
        return businessService;
    }

    public void setBusinessService(BusinessService businessService) {
        this.businessService = businessService;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
