/*
 * Holds the data of one authentication attempt: personal code, names, a challenge string, origin
 * URL, language, session id and a mobile-app flag. The three-argument constructor fills only the
 * session id, challenge and origin URL, and the rest stay null until set. Unlike SkSmartIdAuth, it
 * does not implement Serializable.
 */
package ee.valmero.model;

public class SkAuth {

    private String firstName;
    private String lastName;
    private String personalCode;
    /**
     * Boxed, so null means the flag was never set, which is distinct from false.
     */
    private Boolean mobileApp;
    /**
     * Set only through the constructor or setChallenge; nothing here generates or checks it.
     */
    private String challenge;
    private String originUrl;
    private String language;
    private String sessionId;
    public SkAuth() {

    }

    public SkAuth(String sessionId, String challenge, String originUrl) {
        this.sessionId = sessionId;
        this.challenge = challenge;
        this.originUrl = originUrl;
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

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String personalCode) {
        this.personalCode = personalCode;
    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getMobileApp() {
        return mobileApp;
    }

    public void setMobileApp(Boolean mobileApp) {
        this.mobileApp = mobileApp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
