/*
 * Holds one user's identity, presence and photo. The shorter constructors chain into the full one
 * and leave whatever they don't take as null. Only firstName and endpoint can change later.
 * getFullName and toString build display and log text from the fields.
 */
package com.elbefen.rtc.signal.type;

/**
 * A party of a call: the logged-in user, a caller or callee, or a contact from contactUpdate.
 */
public class CallUser {

    /**
     * Presence of the user. The server sends the constant name; an empty status means OFFLINE.
     */
    public enum Status {
        AVAILABLE,
        ONLINE,
        BUSY,
        OFFLINE
    }

    /**
     * A Long, so a user built from names and an endpoint alone can have no id.
     */
    private final Long userId;
    private String firstName;
    private final String lastName;
    private String endpoint;
    private final Status status;
    private final String photoUrl;
    /**
     * Set only through the seven-argument constructor; every other constructor leaves it null.
     */
    private final String password;

    /**
     * Gives a user with no id, status, photo or password, known only by name and endpoint.
     */
    public CallUser(String firstName, String lastName, String endpoint) {
        this(null, firstName, lastName, endpoint, null, null, null);
    }

    /**
     * Status stays null here, unlike Authenticate's reading, which maps an empty status to
     * OFFLINE.
     */
    public CallUser(Long userId, String firstName, String lastName, String endpoint, String photoUrl) {
        this(userId, firstName, lastName, endpoint, null, photoUrl, null);
    }

    public CallUser(Long userId, String firstName, String lastName, String endpoint, Status status, String photoUrl) {
        this(userId, firstName, lastName, endpoint, status, photoUrl, null);
    }

    public CallUser(Long userId, String firstName, String lastName, String endpoint, Status status, String photoUrl, String password) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.endpoint = endpoint;
        this.status = status;
        this.photoUrl = photoUrl;
        this.password = password;
    }

    public Long getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * First and last name joined by a space; a missing part is left out, so an unknown user gives
     * an empty string.
     */
    public String getFullName() {
        // Examples: "A" and "B" give "A B"; null and "B" give "B"; "A" and null give "A".
        StringBuilder fullName = new StringBuilder();
        if (firstName != null && !firstName.isEmpty()) {
            fullName.append(firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            // The space goes in only when a first name was written, so a last name alone has no
            // leading space.
            if (fullName.length() > 0) {
                fullName.append(' ');
            }
            fullName.append(lastName);
        }
        return fullName.toString();
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is left out so the text can be logged.
     */
    @Override
    public String toString() {
        return "CallUser{userId=" + userId
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", endpoint=" + endpoint
                + ", status=" + status
                + ", photoUrl=" + photoUrl + "}";
    }
}
