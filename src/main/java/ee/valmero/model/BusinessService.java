/*
 * Holds the profile data of one business service: category levels, pricing, languages, tags,
 * therapies, descriptions, parent-service references, contact and legal identifiers, and display
 * flags. Every accessor reads or writes its field directly, with no validation, defaulting or
 * derived values, so the object keeps exactly what a caller or deserializer puts in. It extends
 * BaseEntity and overrides the id accessors so the identifier lives in this class's own field.
 * Because no field is initialized, a new instance has every field null.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BusinessServiceStatus;
import ee.valmero.model.tag.BusinessServiceTag;
import ee.valmero.model.therapy.BusinessServiceTherapy;

import java.util.Date;
import java.util.List;

/**
 * Each getter returns the stored reference itself, so a caller that changes a returned list or
 * Date changes this object too.
 */
public class BusinessService extends BaseEntity {

    /**
     * A fixed serialVersionUID keeps Java serialization compatible while it stays the same;
     * changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 20170629L;
    private String category;
    private String description;
    /**
     * Starts null; nothing here assigns a default status.
     */
    private BusinessServiceStatus status;
    /**
     * Backs the overridden getId/setId, so the identifier is read and written here and not through
     * BaseEntity's own implementation.
     */
    private Long id;
    private String subcategory;
    private String furtherSubcategory;
    private BusinessPricing pricing;
    /**
     * Kept apart from the single-string fields such as title and description; setting one does not
     * touch the other.
     */
    private List<BusinessField> fieldTranslations;
    /**
     * Not kept in step with languagesSummary; a caller that replaces this list must update the
     * summary itself if it should match.
     */
    private List<BusinessServiceLanguage> languages;
    private List<BusinessServiceTag> tags;
    private Date signupCompleted;
    /**
     * A separately stored string, not computed from the languages list.
     */
    private String languagesSummary;
    private String title;
    /**
     * A boxed Boolean, so it has three states; an unset value is null, and unboxing it in a
     * condition throws NullPointerException.
     */
    private Boolean verified;
    private User user;
    /**
     * Stored independently of the single description field; neither is derived from the other.
     */
    private List<BusinessServiceDescription> descriptions;
    private String billingEmail;
    private Date nextAvailableTime;
    private String licenseNumber;
    private String registrationCode;
    /**
     * Like the other Boolean flags here, null when unset, so callers should test for null or
     * compare with Boolean.TRUE.
     */
    private Boolean audioRecordingRequired;
    private Boolean customerContactAddressRequired;
    private List<BusinessServiceTherapy> therapies;
    /**
     * Together with parentLicenseNumber and parentBusinessServiceId this describes a parent
     * service; the three are set separately and nothing here keeps them consistent.
     */
    private String parentServiceTitle;
    private String parentLicenseNumber;
    private Long parentBusinessServiceId;
    /**
     * Null means no rating has been set; a caller doing arithmetic must check for null before
     * unboxing.
     */
    private Double userRating;
    private String websiteUrl;
    private String location;
    private String linkedinUrl;
    private Boolean discountPricingSupported;
    private Boolean mentalHealthServiceProvider;
    private ProfileVideoPost profileVideoPost;
    private String vatNumber;
    private AnimationStateHolder animationStateHolder;
    private Boolean hideWithoutTimeslot;
    private Boolean chatBot;

    /**
     * Overrides BaseEntity so callers going through the base type read this class's id field.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Writes only this class's field; see getId.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getFurtherSubcategory() {
        return furtherSubcategory;
    }

    public void setFurtherSubcategory(String furtherSubcategory) {
        this.furtherSubcategory = furtherSubcategory;
    }

    public BusinessPricing getPricing() {
        return pricing;
    }

    public void setPricing(BusinessPricing pricing) {
        this.pricing = pricing;
    }

    /**
     * Returns the stored list itself, or null if none was set, so callers must handle both null
     * and empty.
     */
    public List<BusinessServiceLanguage> getLanguages() {
        return languages;
    }

    public void setLanguages(List<BusinessServiceLanguage> languages) {
        this.languages = languages;
    }

    public List<BusinessServiceTag> getTags() {
        return tags;
    }

    public void setTags(List<BusinessServiceTag> tags) {
        this.tags = tags;
    }

    /**
     * Returns the same mutable Date instance that was set, not a copy.
     */
    public Date getSignupCompleted() {
        return signupCompleted;
    }

    public void setSignupCompleted(Date signupCompleted) {
        this.signupCompleted = signupCompleted;
    }

    public BusinessServiceStatus getStatus() {
        return status;
    }

    public void setStatus(BusinessServiceStatus status) {
        this.status = status;
    }

    /**
     * May return null, which is not the same as false.
     */
    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns whatever was last set, even if it no longer matches getLanguages().
     */
    public String getLanguagesSummary() {
        return languagesSummary;
    }

    public void setLanguagesSummary(String languagesSummary) {
        this.languagesSummary = languagesSummary;
    }

    public List<BusinessField> getFieldTranslations() {
        return fieldTranslations;
    }

    public void setFieldTranslations(List<BusinessField> fieldTranslations) {
        this.fieldTranslations = fieldTranslations;
    }

    /**
     * Returns the same mutable Date instance that was set; null when no time is known.
     */
    public Date getNextAvailableTime() {
        return nextAvailableTime;
    }

    public void setNextAvailableTime(Date nextAvailableTime) {
        this.nextAvailableTime = nextAvailableTime;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getParentServiceTitle() {
        return parentServiceTitle;
    }

    public void setParentServiceTitle(String parentServiceTitle) {
        this.parentServiceTitle = parentServiceTitle;
    }

    public String getParentLicenseNumber() {
        return parentLicenseNumber;
    }

    public void setParentLicenseNumber(String parentLicenseNumber) {
        this.parentLicenseNumber = parentLicenseNumber;
    }

    public List<BusinessServiceDescription> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(List<BusinessServiceDescription> descriptions) {
        this.descriptions = descriptions;
    }

    public String getBillingEmail() {
        return billingEmail;
    }

    public void setBillingEmail(String billingEmail) {
        this.billingEmail = billingEmail;
    }

    /**
     * Only an identifier; it is not resolved to a BusinessService object here.
     */
    public Long getParentBusinessServiceId() {
        return parentBusinessServiceId;
    }

    public void setParentBusinessServiceId(Long parentBusinessServiceId) {
        this.parentBusinessServiceId = parentBusinessServiceId;
    }

    public Boolean getAudioRecordingRequired() {
        return audioRecordingRequired;
    }

    public void setAudioRecordingRequired(Boolean audioRecordingRequired) {
        this.audioRecordingRequired = audioRecordingRequired;
    }

    public Boolean getCustomerContactAddressRequired() {
        return customerContactAddressRequired;
    }

    public void setCustomerContactAddressRequired(Boolean customerContactAddressRequired) {
        this.customerContactAddressRequired = customerContactAddressRequired;
    }

    /**
     * Null when unset; a caller treating null as false must do so itself.
     */
    public Boolean getHideWithoutTimeslot() {
        return hideWithoutTimeslot;
    }

    public void setHideWithoutTimeslot(Boolean hideWithoutTimeslot) {
        this.hideWithoutTimeslot = hideWithoutTimeslot;
    }

    /**
     * Null when no rating is present.
     */
    public Double getUserRating() {
        return userRating;
    }

    public void setUserRating(Double userRating) {
        this.userRating = userRating;
    }

    public AnimationStateHolder getAnimationStateHolder() {
        return animationStateHolder;
    }

    public void setAnimationStateHolder(AnimationStateHolder animationStateHolder) {
        this.animationStateHolder = animationStateHolder;
    }

    public Boolean getMentalHealthServiceProvider() {
        return mentalHealthServiceProvider;
    }

    public void setMentalHealthServiceProvider(Boolean mentalHealthServiceProvider) {
        this.mentalHealthServiceProvider = mentalHealthServiceProvider;
    }

    public Boolean getDiscountPricingSupported() {
        return discountPricingSupported;
    }

    public void setDiscountPricingSupported(Boolean discountPricingSupported) {
        this.discountPricingSupported = discountPricingSupported;
    }

    /**
     * Returns the live list, so adding to it changes this object's therapies.
     */
    public List<BusinessServiceTherapy> getTherapies() {
        return therapies;
    }

    public void setTherapies(List<BusinessServiceTherapy> therapies) {
        this.therapies = therapies;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public ProfileVideoPost getProfileVideoPost() {
        return profileVideoPost;
    }

    public void setProfileVideoPost(ProfileVideoPost profileVideoPost) {
        this.profileVideoPost = profileVideoPost;
    }

    /**
     * Null when unset, like the other Boolean flags.
     */
    public Boolean getChatBot() {
        return chatBot;
    }

    public void setChatBot(Boolean chatBot) {
        this.chatBot = chatBot;
    }

}
