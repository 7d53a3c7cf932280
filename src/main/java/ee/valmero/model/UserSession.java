/*
 * Holds the session user together with separate first and last name strings. It implements
 * Serializable directly instead of extending BaseEntity, so it carries no entity id of its own.
 */
package ee.valmero.model;

import java.io.Serializable;

/**
 * The logged-in session as the backend returns it (login, /rest/session/updated): the user and
 * the user's name. The app keeps it in memory and as JSON in the raw_session preference.
 */
public class UserSession implements Serializable {
    /**
     * Serialization version. Sessions that were Java-serialized under another value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 20170629L;

    private String firstname;
    private String lastname;
    private User user;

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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
