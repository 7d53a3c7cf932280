/*
 * Holds a user's consent answers that are not tied to a booking. It links the presented privacy
 * policy and terms documents and adds flags for data sharing, storage time and two xroad access
 * grants. Setters store values unchecked, so each flag can independently be null, true or false.
 */
package ee.valmero.model;

public class UserGeneralConsent extends BaseEntity {
    /**
     * This value matches the one in UserBookingConsent, which is harmless because it only has to
     * match within one class. Changing it breaks reading instances that were serialized earlier.
     */
    private static final long serialVersionUID = 20180613L;

    private Long id;

    private User user;

    private LegalDocument privacyPolicy;

    private LegalDocument termsOfService;

    private Boolean dataSharingAccepted;

    private Boolean dataStorageTimeAccepted;

    /**
     * The two xroad fields are independent grants, so health-insurance access can be true while
     * prescriptions access is null or false.
     */
    private Boolean xroadHealthInsuranceAccessGranted;

    private Boolean xroadPrescriptionsAccessGranted;

    /**
     * Reads this class's own id field through the accessor that BaseEntity declares.
     */
    @Override
    public Long getId() {
        return id;
    }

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

    public LegalDocument getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(LegalDocument privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public LegalDocument getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(LegalDocument termsOfService) {
        this.termsOfService = termsOfService;
    }

    public Boolean getDataSharingAccepted() {
        return dataSharingAccepted;
    }

    public void setDataSharingAccepted(Boolean dataSharingAccepted) {
        this.dataSharingAccepted = dataSharingAccepted;
    }

    public Boolean getDataStorageTimeAccepted() {
        return dataStorageTimeAccepted;
    }

    public void setDataStorageTimeAccepted(Boolean dataStorageTimeAccepted) {
        this.dataStorageTimeAccepted = dataStorageTimeAccepted;
    }

    public Boolean getXroadHealthInsuranceAccessGranted() {
        return xroadHealthInsuranceAccessGranted;
    }

    public void setXroadHealthInsuranceAccessGranted(Boolean xroadHealthInsuranceAccessGranted) {
        this.xroadHealthInsuranceAccessGranted = xroadHealthInsuranceAccessGranted;
    }

    public Boolean getXroadPrescriptionsAccessGranted() {
        return xroadPrescriptionsAccessGranted;
    }

    public void setXroadPrescriptionsAccessGranted(Boolean xroadPrescriptionsAccessGranted) {
        this.xroadPrescriptionsAccessGranted = xroadPrescriptionsAccessGranted;
    }
}
