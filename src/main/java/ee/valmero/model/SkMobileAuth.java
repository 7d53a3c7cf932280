/*
 * Carries what starting an authentication needs: phone, personal code, origin URL, language and
 * platform.
 */
package ee.valmero.model;

/**
 * Start request of a Mobile-ID or Smart-ID authentication.
 */
public class SkMobileAuth {
    /**
     * Phone and personal code are separate fields and this class requires neither, so a request
     * can hold only one of them.
     */
    private String phone;
    private String personalCode;
    /**
     * All five fields are plain strings without format checks.
     */
    private String originUrl;
    private String language;
    private String platform;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String personalCode) {
        this.personalCode = personalCode;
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

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
