/*
 * Carries the registration form fields: names, e-mail, the password typed twice, a business flag,
 * device language and origin. It does not extend BaseEntity and has no id, and each setter stores
 * its value as given.
 */
package ee.valmero.model;

/**
 * Registration request.
 */
public class SignUp {
    private String firstName;
    private String lastName;
    private String email;
    /**
     * password and passConf sit side by side and this class never compares them, so a mismatched
     * pair is stored unchanged.
     */
    private String password;
    private String passConf;
    /**
     * Boxed, so null means the flag was not given rather than false.
     */
    private Boolean businessUser;
    private String deviceLanguage;
    private String origin;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassConf() {
        return passConf;
    }

    public void setPassConf(String passConf) {
        this.passConf = passConf;
    }

    public Boolean getBusinessUser() {
        return businessUser;
    }

    public void setBusinessUser(Boolean businessUser) {
        this.businessUser = businessUser;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
