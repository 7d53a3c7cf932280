/*
 * Groups mutable view state in one object: the current booking and instant booking request, cached
 * on-demand settings with their update times, prescriptions, the selected booking list status and
 * business field, and a set of search filters. Unlike the entity classes beside it, it neither
 * extends BaseEntity nor implements Serializable. It has no logic: each setter replaces a
 * reference and each getter returns it as stored.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.TherapyTranslation;

import java.util.Date;
import java.util.List;

public class ViewStateHolder {

    private Booking booking;
    /**
     * The settings list and settingsUpdated are set by separate calls, and setSettings does not
     * touch the date. A caller that caches settings must therefore set both, or the timestamp will
     * describe an older list.
     */
    private List<BusinessOnDemandSettings> settings;
	private Date settingsUpdated;
    /**
     * The wallet variant follows the same pairing: settingsWithWalletUpdated changes only through
     * its own setter.
     */
    private BusinessOnDemandSettingsWithWallet settingsWithWallet;
	private Date settingsWithWalletUpdated;
    private BookingInstantRequest bookingRequest;
    /**
     * Lists are stored by reference, not copied, so changes made to a list after setting it are
     * visible through the getter.
     */
    private List<UserPrescription> userPrescriptionList;

    /**
     * Starts at PAYED, so a fresh holder reports that status until setSelectedBookingListStatus is
     * called; passing null clears it.
     */
    private BookingStatus selectedBookingListStatus = BookingStatus.PAYED;
    private BusinessField selectedBusinessField;

    /**
     * Filters are kept as raw strings with no trimming or validation. Null and an empty string are
     * distinct values here, and whatever they mean is decided by the code that reads them.
     */
    private String nameFilter;
    private String statusFilter;
    private String locationFilter;
    private String languageFilter;
    /**
     * Tag and therapy filters hold lists of translation objects instead of strings. A null list
     * and an empty list are both possible and are not told apart here.
     */
    private List<TagTranslation> tagFilter;
    private List<TherapyTranslation> therapyFilter;
    private String coachingTopicFilter;
    /**
     * Date range bounds stay as unparsed strings; nothing here checks their format or that the
     * start is not after the end.
     */
    private String startDateFilter;
    private String endDateFilter;


    public BookingInstantRequest getBookingRequest() {
        return bookingRequest;
    }

    public void setBookingRequest(BookingInstantRequest bookingRequest) {
        this.bookingRequest = bookingRequest;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public BusinessField getSelectedBusinessField() {
        return selectedBusinessField;
    }

    public void setSelectedBusinessField(BusinessField selectedBusinessField) {
        this.selectedBusinessField = selectedBusinessField;
    }

    public List<BusinessOnDemandSettings> getSettings() {
        return settings;
    }

    public void setSettings(List<BusinessOnDemandSettings> settings) {
        this.settings = settings;
    }

	public Date getSettingsUpdated() {
		return settingsUpdated;
	}

	public void setSettingsUpdated(Date settingsUpdated) {
		this.settingsUpdated = settingsUpdated;
	}

    public BusinessOnDemandSettingsWithWallet getSettingsWithWallet() {
        return settingsWithWallet;
    }

    public void setSettingsWithWallet(BusinessOnDemandSettingsWithWallet settingsWithWallet) {
        this.settingsWithWallet = settingsWithWallet;
    }

	public Date getSettingsWithWalletUpdated() {
		return settingsWithWalletUpdated;
	}

	public void setSettingsWithWalletUpdated(Date settingsWithWalletUpdated) {
		this.settingsWithWalletUpdated = settingsWithWalletUpdated;
	}

    public BookingStatus getSelectedBookingListStatus() {
        return selectedBookingListStatus;
    }

    public void setSelectedBookingListStatus(BookingStatus selectedBookingListStatus) {
        this.selectedBookingListStatus = selectedBookingListStatus;
    }

    public List<UserPrescription> getUserPrescriptionList() {
        return userPrescriptionList;
    }

    public void setUserPrescriptionList(List<UserPrescription> userPrescriptionList) {
        this.userPrescriptionList = userPrescriptionList;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public void setNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
    }

    public String getStatusFilter() {
        return statusFilter;
    }

    public void setStatusFilter(String statusFilter) {
        this.statusFilter = statusFilter;
    }

    public String getLocationFilter() {
        return locationFilter;
    }

    public void setLocationFilter(String locationFilter) {
        this.locationFilter = locationFilter;
    }

    public String getLanguageFilter() {
        return languageFilter;
    }

    public void setLanguageFilter(String languageFilter) {
        this.languageFilter = languageFilter;
    }

    public List<TagTranslation> getTagFilter() {
        return tagFilter;
    }

    public void setTagFilter(List<TagTranslation> tagFilter) {
        this.tagFilter = tagFilter;
    }

    public List<TherapyTranslation> getTherapyFilter() {
        return therapyFilter;
    }

    public void setTherapyFilter(List<TherapyTranslation> therapyFilter) {
        this.therapyFilter = therapyFilter;
    }

    public String getCoachingTopicFilter() {
        return coachingTopicFilter;
    }

    public void setCoachingTopicFilter(String coachingTopicFilter) {
        this.coachingTopicFilter = coachingTopicFilter;
    }

    public String getStartDateFilter() {
        return startDateFilter;
    }

    public void setStartDateFilter(String startDateFilter) {
        this.startDateFilter = startDateFilter;
    }

    public String getEndDateFilter() {
        return endDateFilter;
    }

    public void setEndDateFilter(String endDateFilter) {
        this.endDateFilter = endDateFilter;
    }
}
