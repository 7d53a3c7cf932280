/*
 * Records one user's consent answers for a single booking: the privacy policy and terms-of-service
 * documents that were presented, and four yes/no acceptance flags. It only holds values through
 * paired getters and setters and runs no checks. Any combination can be stored, including every
 * flag null, so callers must enforce any required acceptances.
 */
package ee.valmero.model;

public class UserBookingConsent extends BaseEntity {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 20180613L;

    private Long id;

    private User user;

    /**
     * Points at the legal document the answers refer to; the acceptance flags carry no meaning
     * without it.
     */
    private LegalDocument privacyPolicy;

    private LegalDocument termsOfService;

    private Booking booking;

    /**
     * Acceptance flags use Boolean, so each may be null as well as true or false; unboxing a null
     * one in a condition throws NullPointerException.
     */
    private Boolean dataProcessingAccepted;

    private Boolean audioRecordingAccepted;

    private Boolean dataStorageTimeAccepted;

    private Boolean tosAccepted;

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

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Boolean getDataProcessingAccepted() {
        return dataProcessingAccepted;
    }

    public void setDataProcessingAccepted(Boolean dataProcessingAccepted) {
        this.dataProcessingAccepted = dataProcessingAccepted;
    }

    public Boolean getAudioRecordingAccepted() {
        return audioRecordingAccepted;
    }

    public void setAudioRecordingAccepted(Boolean audioRecordingAccepted) {
        this.audioRecordingAccepted = audioRecordingAccepted;
    }

    public Boolean getDataStorageTimeAccepted() {
        return dataStorageTimeAccepted;
    }

    public void setDataStorageTimeAccepted(Boolean dataStorageTimeAccepted) {
        this.dataStorageTimeAccepted = dataStorageTimeAccepted;
    }

    public Boolean getTosAccepted() {
        return tosAccepted;
    }

    public void setTosAccepted(Boolean tosAccepted) {
        this.tosAccepted = tosAccepted;
    }
}
