/*
 * Holds the inputs of one authentication attempt tied to a personal code: origin URL, language,
 * session id, mobile-app flag and a verification code. It has only the implicit no-argument
 * constructor, so every field starts null and is filled through setters. Java serialization
 * compares the fixed serialVersionUID when it reads a stored copy back.
 */
package ee.valmero.model;

import java.io.Serializable;

public class SkSmartIdAuth implements Serializable {
    private static final long serialVersionUID = 20180119L;
    private String personalCode;
    private Boolean mobileApp;
    private String originUrl;
    private String verificationCode;
    private String language;
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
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

    public Boolean getMobileApp() {
        return mobileApp;
    }

    public void setMobileApp(Boolean mobileApp) {
        this.mobileApp = mobileApp;
    }
}
