/*
 * Mutable data carrier for one booking: an id plus references to the service, time slot, user,
 * price, wallet, consents, notes, an instant request, an interview and an animation state holder,
 * with one getter and setter per field and no logic. The wrapper types Boolean, Integer and Double
 * let those fields be null as well as false or zero, while loadItem is a primitive that starts
 * false. getId and setId override the BaseEntity accessors, so the id lives in this class's own
 * field.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BookingCallType;
import ee.valmero.model.enums.BookingCommunicationType;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.symptom.checker.Interview;

import java.util.Date;

public class Booking extends BaseEntity {

    /**
     * Java serialization checks this fixed value, so changing it makes bookings serialized earlier
     * unreadable by the default mechanism.
     */
    private static final long serialVersionUID = 20170629L;
    /**
     * Backs the overridden getId and setId; it stays null unless the one-argument constructor or
     * setId fills it.
     */
    private Long id;

    private BusinessService service;

    private BookingStatus status;

    private TimeSlot timeSlot;

    private User user;

    private String comment;

    private BusinessPricing price;

    /**
     * The three Date fields hold java.util.Date, which is mutable; setters store and getters
     * return the same object, so changing a returned Date changes this booking.
     */
    private Date bookingStart;

    private Date scheduledStart;

    private Date scheduledEnd;

    /**
     * rating is an Integer and userRating a Double; they are separate fields and nothing here
     * keeps them in step.
     */
    private Integer rating;

    private BusinessClientWallet businessWallet;

    /**
     * This is a Boolean, so it can be null as well as false, and reading it as a plain boolean
     * when null throws NullPointerException on unboxing.
     */
    private Boolean reminderSent;

    private UserBookingConsent consents;

    private BookingCareTakenInfo careTakenInfo;

    private String declineReason;

    private Double userRating;

    @Deprecated
    private Boolean chatOnly;

    @Deprecated
    private BookingCallType callType;

    private Double usedBonusAmount;

    private BookingNotes notes;

    /**
     * BookingInstantRequest also holds a booking reference; setting one side never sets the other,
     * so a caller that needs both directions must link both.
     */
    private BookingInstantRequest bookingInstantRequest;

    private String origin;

    /**
     * Stays null until set, so a new Booking has no holder.
     */
    private AnimationStateHolder animationStateHolder;

    private Interview interview;

    private Boolean symptomCheck;

    /**
     * This is a primitive, so unlike the Boolean fields it cannot be null and defaults to false.
     */
    private boolean loadItem;

    private Boolean validForChatting;

    private BookingCommunicationType communicationType;

    /**
     * Leaves every reference field null and loadItem false.
     */
    public Booking() {
    }

    /**
     * Sets only the id, giving a booking known by id alone with every other field null and
     * loadItem false.
     */
    public Booking(final Long bookingId) {
        id = bookingId;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    public BusinessService getService() {
        return service;
    }

    public void setService(final BusinessService service) {
        this.service = service;
    }

    public BookingStatus getStatus() {
        return status;
    }

    public void setStatus(final BookingStatus status) {
        this.status = status;
    }

    public TimeSlot getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(final TimeSlot timeSlot) {
        this.timeSlot = timeSlot;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }

    public BusinessPricing getPrice() {
        return price;
    }

    public void setPrice(final BusinessPricing price) {
        this.price = price;
    }

    public Date getBookingStart() {
        return bookingStart;
    }

    public void setBookingStart(final Date bookingStart) {
        this.bookingStart = bookingStart;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public Date getScheduledStart() {
        return scheduledStart;
    }

    public void setScheduledStart(Date scheduledStart) {
        this.scheduledStart = scheduledStart;
    }

    public Date getScheduledEnd() {
        return scheduledEnd;
    }

    public void setScheduledEnd(Date scheduledEnd) {
        this.scheduledEnd = scheduledEnd;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public BookingCallType getCallType() {
        return callType;
    }

    public void setCallType(BookingCallType callType) {
        this.callType = callType;
    }

    public BusinessClientWallet getBusinessWallet() {
        return businessWallet;
    }

    public void setBusinessWallet(BusinessClientWallet businessWallet) {
        this.businessWallet = businessWallet;
    }

    public Boolean getReminderSent() {
        return reminderSent;
    }

    public void setReminderSent(Boolean reminderSent) {
        this.reminderSent = reminderSent;
    }

    public UserBookingConsent getConsents() {
        return consents;
    }

    public void setConsents(UserBookingConsent consents) {
        this.consents = consents;
    }

    public BookingCareTakenInfo getCareTakenInfo() {
        return careTakenInfo;
    }

    public void setCareTakenInfo(BookingCareTakenInfo careTakenInfo) {
        this.careTakenInfo = careTakenInfo;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    public Double getUserRating() {
        return userRating;
    }

    public void setUserRating(Double userRating) {
        this.userRating = userRating;
    }

    public Boolean getChatOnly() {
        return chatOnly;
    }

    public void setChatOnly(Boolean chatOnly) {
        this.chatOnly = chatOnly;
    }

    public Double getUsedBonusAmount() {
        return usedBonusAmount;
    }

    public void setUsedBonusAmount(Double usedBonusAmount) {
        this.usedBonusAmount = usedBonusAmount;
    }

    public BookingNotes getNotes() {
        return notes;
    }

    public void setNotes(BookingNotes notes) {
        this.notes = notes;
    }

    public BookingInstantRequest getBookingInstantRequest() {
        return bookingInstantRequest;
    }

    public void setBookingInstantRequest(BookingInstantRequest bookingInstantRequest) {
        this.bookingInstantRequest = bookingInstantRequest;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public AnimationStateHolder getAnimationStateHolder() { return animationStateHolder; }

    public void setAnimationStateHolder(AnimationStateHolder animationStateHolder) {
        this.animationStateHolder = animationStateHolder;
    }

    public Interview getInterview() {
        return interview;
    }

    public void setInterview(Interview interview) {
        this.interview = interview;
    }

    public Boolean getSymptomCheck() {
        return symptomCheck;
    }

    public void setSymptomCheck(Boolean symptomCheck) {
        this.symptomCheck = symptomCheck;
    }

    public boolean isLoadItem() {
        return loadItem;
    }

    public void setLoadItem(boolean loadItem) {
        this.loadItem = loadItem;
    }

    public BookingCommunicationType getCommunicationType() {
        return communicationType;
    }

    public void setCommunicationType(BookingCommunicationType communicationType) {
        this.communicationType = communicationType;
    }

    public Boolean getValidForChatting() {
        return validForChatting;
    }

    public void setValidForChatting(Boolean validForChatting) {
        this.validForChatting = validForChatting;
    }
}
