/*
 * Mutable data carrier for an instant booking request: the requesting user, the service and its
 * subcategory strings, a status and a type, consents, an optional prescription request and
 * interview, a linked Booking and an accepted date. Each field has a plain getter and setter with
 * no checks, and the id overrides the BaseEntity accessors. Several fields match fields on
 * Booking, such as origin, consents, interview, communicationType, careTakenInfo and the
 * deprecated chatOnly, but nothing here copies values between the two.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BookingCommunicationType;
import ee.valmero.model.enums.BookingInstantRequestStatus;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.model.symptom.checker.Interview;

import java.util.Date;

public class BookingInstantRequest extends BaseEntity {

    /**
     * Java serialization checks this fixed value, so changing it makes instances written with the
     * old value unreadable.
     */
    private static final long serialVersionUID = 20190311L;

    private Long id;

    private String comment;

    /**
     * A mutable java.util.Date that the getter and setter share by reference, so changing the
     * returned object changes this request.
     */
    private Date accepted;

    private User user;

    /**
     * Held as a single String rather than a list; any separator format is left to whoever writes
     * and reads it.
     */
    private String languages;

    /**
     * Booking points back here through its bookingInstantRequest field, and the two references are
     * set separately.
     */
    private Booking booking;

    private BookingInstantRequestStatus status;

    /**
     * The Boolean flags here, delayedStart, refund, processing and prolongedRequestAllowed, can be
     * null, and unboxing a null one throws NullPointerException.
     */
    private Boolean delayedStart;

    private BusinessService businessService;

    private String origin;

    private Boolean refund;

    /**
     * subcategory and furtherSubcategory are free strings, and nothing checks that the second fits
     * under the first.
     */
    private String subcategory;

    private String furtherSubcategory;

    /**
     * Deprecated, and kept beside communicationType with no link between the two.
     */
    @Deprecated
    private Boolean chatOnly;

    private BookingInstantRequestType type;

    private PrescriptionRequest prescriptionRequest;

    private UserBookingConsent consents;

    private Boolean processing;

    private Interview interview;

    private BookingCommunicationType communicationType;

    private BookingCareTakenInfo careTakenInfo;

    private Boolean prolongedRequestAllowed;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getAccepted() {
        return accepted;
    }

    public void setAccepted(Date accepted) {
        this.accepted = accepted;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public BookingInstantRequestStatus getStatus() {
        return status;
    }

    public void setStatus(BookingInstantRequestStatus status) {
        this.status = status;
    }

    public Boolean getDelayedStart() {
        return delayedStart;
    }

    public void setDelayedStart(Boolean delayedStart) {
        this.delayedStart = delayedStart;
    }

    public BusinessService getBusinessService() {
        return businessService;
    }

    public void setBusinessService(BusinessService businessService) {
        this.businessService = businessService;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Boolean getRefund() {
        return refund;
    }

    public void setRefund(Boolean refund) {
        this.refund = refund;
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

    public Boolean getChatOnly() {
        return chatOnly;
    }

    public void setChatOnly(Boolean chatOnly) {
        this.chatOnly = chatOnly;
    }

    public BookingInstantRequestType getType() {
        return type;
    }

    public void setType(BookingInstantRequestType type) {
        this.type = type;
    }

    public PrescriptionRequest getPrescriptionRequest() {
        return prescriptionRequest;
    }

    public void setPrescriptionRequest(PrescriptionRequest prescriptionRequest) {
        this.prescriptionRequest = prescriptionRequest;
    }

    public UserBookingConsent getConsents() {
        return consents;
    }

    public void setConsents(UserBookingConsent consents) {
        this.consents = consents;
    }

    public Boolean getProcessing() {
        return processing;
    }

    public void setProcessing(Boolean processing) {
        this.processing = processing;
    }

    public Interview getInterview() {
        return interview;
    }

    public void setInterview(Interview interview) {
        this.interview = interview;
    }

    public BookingCommunicationType getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(BookingCommunicationType communicationType) {
        this.communicationType = communicationType;
    }

    public BookingCareTakenInfo getCareTakenInfo() {
        return careTakenInfo;
    }

    public void setCareTakenInfo(BookingCareTakenInfo careTakenInfo) {
        this.careTakenInfo = careTakenInfo;
    }

    public Boolean getProlongedRequestAllowed() {
        return prolongedRequestAllowed;
    }

    public void setProlongedRequestAllowed(Boolean prolongedRequestAllowed) {
        this.prolongedRequestAllowed = prolongedRequestAllowed;
    }
}
