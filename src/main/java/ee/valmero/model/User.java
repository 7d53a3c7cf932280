/*
 * Holds one user's profile, login input, business links and app-side state as boxed fields that
 * Jackson reads and writes. Most members are plain getter and setter pairs. getName is the one
 * derived value: it is built from firstname and lastname only when the stored name is null. Three
 * Boolean getters use an is prefix and carry @JsonProperty, so JSON uses the names active,
 * twoFaEnabled and phoneNumberVerified. Users nest: parentBusinessUser is itself a User, and
 * workerInvitation and service point to other models, so one object can carry a small graph.
 */
package ee.valmero.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import ee.valmero.model.enums.BusinessUserType;

/**
 * A user as the backend sends it: a patient, a service provider or a business (employer) user.
 * The same class carries the e-mail login request (username, password, 2FA codes). Most fields
 * are boxed, so null means not set.
 */
public class User extends BaseEntity {
    /**
     * A fixed serial version, so old serialized forms stay readable after compatible changes such
     * as adding a field.
     */
    private static final long serialVersionUID = 20170629L;

    /**
     * Login name; sent only in the e-mail login request.
     */
    private String username;
    /**
     * Sent only in the login request.
     */
    private String password;
    /**
     * 2FA code from SMS, sent with the login request.
     */
    private String verificationCode;
    /**
     * Authenticator app (TOTP) code, sent with the login request.
     */
    private Integer totpVerificationCode;
    /**
     * use2faFeature, twoFaEnabled and totpAuthEnabled are three separate flags. Nothing in this
     * class derives one from another, so each must be set on its own.
     */
    private Boolean use2faFeature;
    private Boolean mobileAuth;
    private String firstname;
    private String lastname;
    @JsonProperty("name")
    private String name;
    private String email;
    /**
     * Phone number as entered in the profile, with the calling code.
     */
    private String phone;
    /**
     * The user's call endpoint on the signal server.
     */
    private String phoneNumber;
    private String countryCode;
    /**
     * Stored as given with no format check, and kept apart from the phone fields.
     */
    private String personalCode;
    private String userCode;
    /**
     * The user's own code to share as a discount.
     */
    private String referralCode;
    /**
     * Locale such as et_EE or en_GB.
     */
    private String deviceLanguage;
    private String origin;
    /**
     * Password of the signal server; empty means the call client is not started.
     */
    private String sipPassword;
    /**
     * pictureUuid, fileUrl, thumbnailUrl and moreThumbnails sit here directly, while
     * profilePicture holds a Post with its own fileUrl, thumbnailUrl and moreThumbnails. The
     * setters are independent, so nothing keeps the two copies in step.
     */
    private String pictureUuid;
    private String fileUrl;
    private String thumbnailUrl;
    private Boolean moreThumbnails;
    private Post profilePicture;
    private String businessName;
    /**
     * businessUser and businessUserType are set separately, so a type can be present while the
     * flag is null or false; nothing here checks one against the other.
     */
    private Boolean businessUser;
    private BusinessUserType businessUserType;
    /**
     * The employer of a worker user.
     */
    private User parentBusinessUser;
    private BusinessUserWorkerInvitation workerInvitation;
    /**
     * The service of a service provider user.
     */
    private BusinessService service;
    private Boolean signupCompleted;
    private Boolean active;
    private Boolean chatNotificationEnabled;
    private Boolean twoFaEnabled;
    private Boolean totpAuthEnabled;
    private Boolean phoneNumberVerified;
    private UserGeneralConsent consents;
    private UserContactInfo contactInfo;
    /**
     * Presence last received for this user; set by the app, not by the backend.
     */
    private ContactPresence presence;

    /**
     * Needed because declaring User(Long) stops Java from adding a default constructor, and
     * Jackson needs a no-argument constructor to create an object before calling its setters.
     */
    public User() {
    }

    /**
     * Sets only the id, e.g. to reference a user in a request or to open a chat with that user.
     */
    public User(Long id) {
        // setId comes from BaseEntity. Every other field stays null, including firstname and
        // lastname, so getName returns null for such an object.
        setId(id);
    }

    /**
     * The display name from the backend; when it is not sent, the first and last name joined.
     * JSON reads and writes the name field itself, so the fallback is never stored.
     */
    @JsonIgnore
    public String getName() {
        // A stored name wins even when it is empty: name "" returns "" and skips the fallback.
        if (name != null) {
            return name;
        }
        // If both parts are null, the result is null rather than an empty string.
        if (firstname == null && lastname == null) {
            return null;
        }
        // A missing part becomes an empty string, and the joined result is trimmed. For example,
        // firstname "A" with lastname null gives "A " and then "A"; firstname "A" with lastname
        // "B" gives "A B". If both parts are empty strings, the result is "", not null.
        return ((firstname != null ? firstname : "") + " " + (lastname != null ? lastname : "")).trim();
    }

    public void setName(String name) {
        // A non-null name makes getName ignore firstname and lastname; setting null brings the
        // fallback back.
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public Integer getTotpVerificationCode() {
        // Held as an Integer, so a typed code loses its leading zeros: 012345 becomes 12345 here.
        return totpVerificationCode;
    }

    public void setTotpVerificationCode(Integer totpVerificationCode) {
        this.totpVerificationCode = totpVerificationCode;
    }

    public Boolean getUse2faFeature() {
        return use2faFeature;
    }

    public void setUse2faFeature(Boolean use2faFeature) {
        this.use2faFeature = use2faFeature;
    }

    public Boolean getMobileAuth() {
        return mobileAuth;
    }

    public void setMobileAuth(Boolean mobileAuth) {
        this.mobileAuth = mobileAuth;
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
        // Sets only phone; the separate phoneNumber field is left untouched.
        this.phone = phone;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPersonalCode() {
        return personalCode;
    }

    public void setPersonalCode(String personalCode) {
        this.personalCode = personalCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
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

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getPictureUuid() {
        return pictureUuid;
    }

    public void setPictureUuid(String pictureUuid) {
        this.pictureUuid = pictureUuid;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Boolean getMoreThumbnails() {
        return moreThumbnails;
    }

    public void setMoreThumbnails(Boolean moreThumbnails) {
        this.moreThumbnails = moreThumbnails;
    }

    public Post getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(Post profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Boolean getBusinessUser() {
        return businessUser;
    }

    public void setBusinessUser(Boolean businessUser) {
        this.businessUser = businessUser;
    }

    public BusinessUserType getBusinessUserType() {
        return businessUserType;
    }

    public void setBusinessUserType(BusinessUserType businessUserType) {
        this.businessUserType = businessUserType;
    }

    public User getParentBusinessUser() {
        return parentBusinessUser;
    }

    public void setParentBusinessUser(User parentBusinessUser) {
        // Stores the given User by reference, so the employer's fields are shared with the caller,
        // not copied.
        this.parentBusinessUser = parentBusinessUser;
    }

    public BusinessUserWorkerInvitation getWorkerInvitation() {
        return workerInvitation;
    }

    public void setWorkerInvitation(BusinessUserWorkerInvitation workerInvitation) {
        this.workerInvitation = workerInvitation;
    }

    public BusinessService getService() {
        return service;
    }

    public void setService(BusinessService service) {
        this.service = service;
    }

    public Boolean getSignupCompleted() {
        return signupCompleted;
    }

    public void setSignupCompleted(Boolean signupCompleted) {
        this.signupCompleted = signupCompleted;
    }

    /**
     * Boxed, so null means unknown; named is… as the callers use it, hence the JSON name is given.
     */
    @JsonProperty("active")
    public Boolean isActive() {
        // Returns the boxed value unchanged. If it is null, a condition such as if
        // (user.isActive()) throws NullPointerException, so compare with Boolean.TRUE instead.
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getChatNotificationEnabled() {
        return chatNotificationEnabled;
    }

    public void setChatNotificationEnabled(Boolean chatNotificationEnabled) {
        this.chatNotificationEnabled = chatNotificationEnabled;
    }

    /**
     * Boxed, so null means unknown; named is… as the callers use it, hence the JSON name is given.
     */
    @JsonProperty("twoFaEnabled")
    public Boolean isTwoFaEnabled() {
        // Reflects only the twoFaEnabled field; totpAuthEnabled is read separately and does not
        // affect this result.
        return twoFaEnabled;
    }

    public void setTwoFaEnabled(Boolean twoFaEnabled) {
        this.twoFaEnabled = twoFaEnabled;
    }

    public Boolean getTotpAuthEnabled() {
        return totpAuthEnabled;
    }

    public void setTotpAuthEnabled(Boolean totpAuthEnabled) {
        this.totpAuthEnabled = totpAuthEnabled;
    }

    /**
     * Boxed, so null means unknown; named is… as the callers use it, hence the JSON name is given.
     */
    @JsonProperty("phoneNumberVerified")
    public Boolean isPhoneNumberVerified() {
        // Returns the stored flag only; changing phone or phoneNumber through their setters does
        // not reset it.
        return phoneNumberVerified;
    }

    public void setPhoneNumberVerified(Boolean phoneNumberVerified) {
        this.phoneNumberVerified = phoneNumberVerified;
    }

    public UserGeneralConsent getConsents() {
        return consents;
    }

    public void setConsents(UserGeneralConsent consents) {
        this.consents = consents;
    }

    public UserContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(UserContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public ContactPresence getPresence() {
        return presence;
    }

    public void setPresence(ContactPresence presence) {
        // Replaces the held ContactPresence with the object passed in, kept by reference, so later
        // changes to that object show here.
        this.presence = presence;
    }
}
