/*
 * Keeps the client side of the booking flow. One group of methods wraps each booking, wallet,
 * payment and instant-request call of the booking service as an Observable. Another group reads
 * and writes the current booking, instant request, settings, prescriptions and search filters in a
 * shared view-state holder. Every remote method builds an absolute URL from getBaseUrl() and a
 * fixed path, runs the request on the io scheduler and delivers results on the Android main
 * thread. Every state setter changes the lazily loaded holder and then passes the whole holder to
 * the entry point's storeViewStateHolder; remote results are never written into the holder here,
 * callers do that through the setters.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.BookingService;
import ee.valmero.model.Booking;
import ee.valmero.model.BookingAccessToken;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.BookingNotes;
import ee.valmero.model.BookingRequest;
import ee.valmero.model.BusinessClientWallet;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessOnDemandSettings;
import ee.valmero.model.BusinessOnDemandSettingsWithWallet;
import ee.valmero.model.BusinessPricing;
import ee.valmero.model.BusinessService;
import ee.valmero.model.PaymentRequest;
import ee.valmero.model.PrescriptionRequest;
import ee.valmero.model.StripePayment;
import ee.valmero.model.TimeSchedule;
import ee.valmero.model.UnpaidBookingInstantRequest;
import ee.valmero.model.UserPrescription;
import ee.valmero.model.ViewStateHolder;
import ee.valmero.model.Wallet;
import ee.valmero.model.enums.Bank;
import ee.valmero.model.enums.BookingInstantRequestType;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.enums.Currency;
import ee.valmero.model.enums.PlatformOrigin;
import ee.valmero.model.tag.TagTranslation;
import ee.valmero.model.therapy.TherapyTranslation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BookingController extends BaseController {

    public static final int BOOKING_TIME_SLOTS_MAX_DAYS_VISIBLE = 91;
    /**
     * Derived week count: 91 / 7. is the double 13.0 and Math.ceil keeps 13. The floating division
     * matters because a day count such as 92 gives 13.14, which rounds up to 14 weeks, where
     * integer division would truncate to 13.
     */
    public static final int BOOKING_TIME_SLOTS_MAX_WEEKS_VISIBLE = (int) Math.ceil(BOOKING_TIME_SLOTS_MAX_DAYS_VISIBLE / 7.);

    private final BookingService bookingService;
    private final ApplicationEntryPoint app;

    /**
     * Cached holder of the shared UI state; null until getViewStateHolder first runs, then reused
     * for the life of this controller.
     */
    private ViewStateHolder viewStateHolder;

    /**
     * The entry point both supplies the initial view state and receives every stored update to it.
     */
    public BookingController(BookingService bookingService, ApplicationEntryPoint app) {
        this.bookingService = bookingService;
        this.app = app;
    }

    /**
     * The service takes orderBy after pageSize, so the argument order here differs from the call
     * below; start and pageSize page the list, and the date and name values are forwarded
     * unchanged.
     */
    public Observable<List<Booking>> getBookings(
            String status, String orderBy, Long start, Long pageSize,
            String startDate, String endDate, String name
    ) {
        // subscribeOn moves the HTTP call off the main thread and observeOn brings emissions back
        // to it; every other remote method in this class repeats this pair.
        return bookingService.findBookings(
                getBaseUrl() + "/rest/booking", status, start, pageSize, orderBy, startDate, endDate, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id is concatenated into the path, so a null id yields the literal text null in the URL.
     */
    public Observable<Booking> getDetails(Long id) {
        return bookingService.getDetails(
                getBaseUrl() + "/rest/booking/" + id + "/details")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Booking> decline(Booking booking) {
        return bookingService.decline(
                getBaseUrl() + "/rest/booking/decline", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Booking> confirm(Booking booking) {
        return bookingService.confirm(
                getBaseUrl() + "/rest/booking/confirm", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingNotes> sendNotes(BookingNotes bookingNotes) {
        return bookingService.sendNotes(
                getBaseUrl() + "/rest/booking/notes", bookingNotes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BusinessPricing> checkDiscount(BusinessPricing businessPricing) {
        return bookingService.checkDiscount(
                getBaseUrl() + "/rest/booking/check/discount", businessPricing)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Booking> reschedule(Booking booking) {
        return bookingService.reschedule(
                getBaseUrl() + "/rest/booking/reschedule", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<PrescriptionRequest> acceptPrescriptionRequest(PrescriptionRequest prescriptionRequest) {
        return bookingService.acceptPrescriptionRequest(
                getBaseUrl() + "/rest/prescription/request", prescriptionRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Booking>> getActiveBookings(Boolean asBusiness, BookingStatus context) {
        return bookingService.findActiveBookings(getBaseUrl() + "/rest/booking/active/all", asBusiness, context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both dates are inserted into the path as raw strings without any encoding, so they must
     * already be in the form the server path expects.
     */
    public Observable<TimeSchedule> getTimeSchedule(Long businessServiceId, String startDate, String endDate) {
        return bookingService.getTimeSchedule(
                getBaseUrl() + "/rest/booking/" + businessServiceId + "/times/starting/" + startDate + "/ending/" + endDate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Wallet> getWallet() {
        return bookingService.getWallet(
                getBaseUrl() + "/rest/wallet")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The personal code becomes a path segment of the wallet URL and is not encoded here.
     */
    public Observable<List<BusinessClientWallet>> getWalletsForThirdPerson(String personalCode) {
        return bookingService.getWalletsForThirdPerson(
                getBaseUrl() + "/rest/wallet/for/" + personalCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingInstantRequest> createBookingInstantRequest(BookingInstantRequest bookingInstantRequest) {
        return bookingService.createBookingInstantRequest(
                getBaseUrl() + "/rest/booking/instant/request", bookingInstantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the chosen bank together with the request and gets back an unpaid request object, a
     * type separate from BookingInstantRequest.
     */
    public Observable<UnpaidBookingInstantRequest> createUnpaidRequestWithPaymentMethods(
            Bank bank, BookingInstantRequest bookingInstantRequest) {
        return bookingService.createUnpaidRequestWithPaymentMethods(
                getBaseUrl() + "/rest/booking/instant/request/unpaidWithPaymentMethods", bank, bookingInstantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * cancel, getStatus and refund all read the id of the passed request to build the path, so the
     * request must already carry an id, and a null request throws before any network call is made.
     */
    public Observable<BookingInstantRequest> cancel(BookingInstantRequest bookingInstantRequest) {
        return bookingService.cancel(
                getBaseUrl() + "/rest/booking/instant/request/" + bookingInstantRequest.getId() + "/cancel", bookingInstantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingInstantRequest> getStatus(BookingInstantRequest bookingInstantRequest) {
        return bookingService.getStatus(
                getBaseUrl() + "/rest/booking/instant/request/" + bookingInstantRequest.getId() + "/status")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingInstantRequest> refund(BookingInstantRequest bookingInstantRequest) {
        return bookingService.refund(
                getBaseUrl() + "/rest/booking/instant/request/" + bookingInstantRequest.getId() + "/refund", bookingInstantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the in-progress instant request from the holder; it is null right after
     * startBookingFlow.
     */
    public BookingInstantRequest getBookingRequest() {
        return getViewStateHolder().getBookingRequest();
    }

    /**
     * Like every setter here, this mutates the holder and then stores the whole holder, so each
     * change costs one store call.
     */
    public void setBookingRequest(BookingInstantRequest bookingRequest) {
        getViewStateHolder().setBookingRequest(bookingRequest);
        app.storeViewStateHolder(getViewStateHolder());
    }
    /**
     * Starts a scheduled booking: clearing the instant request first leaves only the new booking
     * set. The booking gets an empty service object and the Android origin name, and
     * setBookingRequest and setBooking each store the holder, so this makes two store calls.
     */
    public void startBookingFlow() {
        setBookingRequest(null);
        Booking booking = new Booking();
        booking.setService(new BusinessService());
        booking.setOrigin(PlatformOrigin.ANDROID.name());
        setBooking(booking);
    }

    /**
     * Counterpart of startBookingFlow: clears the booking, then builds an instant request of the
     * prescription type with a fixed subcategory and the Android origin, passing renew on to the
     * nested prescription request.
     */
    public void startPrescriptionBookingInstantRequest(boolean renew) {
        setBooking(null);

        BookingInstantRequest request = new BookingInstantRequest();
        request.setType(BookingInstantRequestType.PRESCRIPTION_REQUEST);
        request.setSubcategory("GENERAL_MEDICAL_PRACTICE");
        request.setOrigin(PlatformOrigin.ANDROID.name());
        request.setPrescriptionRequest(generatePrescriptionRequest(renew));
        setBookingRequest(request);
    }

    private PrescriptionRequest generatePrescriptionRequest(boolean renew) {
        PrescriptionRequest prescriptionRequest = new PrescriptionRequest();
        // Only a true renew sets the renewal flag; with false the flag keeps whatever default a
        // new PrescriptionRequest has.
        if (renew) prescriptionRequest.setxRoadRenewal(true);
        return prescriptionRequest;
    }

    public Booking getBooking() {
        return getViewStateHolder().getBooking();
    }

    public void setBooking(Booking booking) {
        getViewStateHolder().setBooking(booking);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public BusinessField getSelectedBusinessField() {
        return getViewStateHolder().getSelectedBusinessField();
    }

    public void setUserPrescriptions(List<UserPrescription> userPrescriptionList) {
        getViewStateHolder().setUserPrescriptionList(userPrescriptionList);
        app.storeViewStateHolder(getViewStateHolder());
    }

    /**
     * Keeps prescriptions whose drug ingredient exists and whose enabled value is Boolean.TRUE;
     * Boolean.TRUE.equals treats a null enabled as false instead of failing on unboxing. It reads
     * the list from setUserPrescriptions, so one must be stored first, and returns a new list,
     * while getAllUserPrescriptions returns the stored one.
     */
    public List<UserPrescription> getActiveUserPrescriptions() {
        return getViewStateHolder().getUserPrescriptionList().stream()
                .filter(userPrescription -> userPrescription.getDrugIngredient() != null &&
                        Boolean.TRUE.equals(userPrescription.getDrugIngredient().getEnabled()))
                .collect(Collectors.toList());
    }

    public List<UserPrescription> getAllUserPrescriptions() {
        return getViewStateHolder().getUserPrescriptionList();
    }

    public void setSelectedBusinessField(BusinessField selectedBusinessField) {
        getViewStateHolder().setSelectedBusinessField(selectedBusinessField);
        app.storeViewStateHolder(getViewStateHolder());
    }

    private List<BusinessOnDemandSettings> getSettings() {
        return getViewStateHolder().getSettings();
    }

    /**
     * Stamps the current time next to the list, so getSettingsUpdated reports when settings were
     * last replaced, whether set directly or through setSettingsWithWallet.
     */
    public void setSettings(List<BusinessOnDemandSettings> settings) {
        getViewStateHolder().setSettings(settings);
        getViewStateHolder().setSettingsUpdated(new Date());
        app.storeViewStateHolder(getViewStateHolder());
    }

    public Date getSettingsUpdated() {
        return getViewStateHolder().getSettingsUpdated();
    }

    /**
     * Linear scan returning the first setting whose subcategory equals the argument and whose
     * further subcategory matches; a null furtherSubcategory only matches settings that also have
     * none. Example: ("A", null) skips a setting ("A", "B") and returns a later ("A", null). A
     * null subcategory or no stored settings gives null.
     */
    public BusinessOnDemandSettings getServiceSetting(String subcategory, String furtherSubcategory) {
        List<BusinessOnDemandSettings> settings = getSettings();
        if (settings == null) return null;
        for (BusinessOnDemandSettings setting : settings) {
            if (subcategory != null && subcategory.equals(setting.getSubcategory()) && (
                    furtherSubcategory == null ? setting.getFurtherSubcategory() == null :
                            furtherSubcategory.equals(setting.getFurtherSubcategory()))) {
                return setting;
            }
        }
        return null;
    }

    public Currency getServicePriceCurrency(String subcategory, String furtherSubcategory) {
        BusinessOnDemandSettings serviceSetting = getServiceSetting(subcategory, furtherSubcategory);
        if (serviceSetting != null) return serviceSetting.getCurrency();
        // No matching setting falls back to EUR, so callers always get a currency.
        return Currency.EUR; // Default
    }

    /**
     * Same lookup and EUR fallback as getServicePriceCurrency, returning the currency symbol
     * instead.
     */
    public String getServicePriceCurrencySymbol(String subcategory, String furtherSubcategory) {
        BusinessOnDemandSettings serviceSetting = getServiceSetting(subcategory, furtherSubcategory);
        if (serviceSetting != null) return serviceSetting.getCurrency().getSymbol();
        return Currency.EUR.getSymbol(); // Default
    }

    /**
     * Unlike the currency lookups there is no default: an unmatched service yields null, so
     * callers must handle a missing price.
     */
    public Integer getServicePrice(String subcategory, String furtherSubcategory) {
        BusinessOnDemandSettings serviceSetting = getServiceSetting(subcategory, furtherSubcategory);
        if (serviceSetting != null) return serviceSetting.getPrice();
        return null;
    }

    /**
     * Same null-on-miss rule as getServicePrice.
     */
    public Integer getServiceTimePerPrice(String subcategory, String furtherSubcategory) {
        BusinessOnDemandSettings serviceSetting = getServiceSetting(subcategory, furtherSubcategory);
        if (serviceSetting != null) return serviceSetting.getTimePerPrice();
        return null;
    }

    /**
     * Uses the publicrest prefix, unlike most calls in this class, which use rest.
     */
    public Observable<BookingRequest> requestTimeScheduleSlot(BookingRequest bookingRequest) {
        return bookingService.requestTimeScheduleSlot(
                getBaseUrl() + "/publicrest/booking/request", bookingRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Booking> book(Booking booking) {
        return bookingService.book(
                getBaseUrl() + "/rest/booking", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookingAccessToken> createAccessToken(Booking booking) {
        return bookingService.createAccessToken(
                getBaseUrl() + "/rest/booking/access/token", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts to the same /rest/booking URL as book; the two differ only in which service method
     * sends it.
     */
    public Observable<Booking> completeWithWallet(Booking booking) {
        return bookingService.completeWithWallet(getBaseUrl() + "/rest/booking", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a list of payment requests for the chosen bank rather than a booking.
     */
    public Observable<List<PaymentRequest>> completeWithBankPayment(Bank bank, Booking booking) {
        return bookingService.completeWithBankPayment(getBaseUrl() + "/rest/booking/payWithBank", bank, booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Of the three Stripe calls, two create an intent, one for a Booking and one for an instant
     * request, and one completes a StripePayment; all three return a StripePayment.
     */
    public Observable<StripePayment> createStripePaymentIntentBooking(Booking booking) {
        return bookingService.createStripePaymentIntentBooking(getBaseUrl() + "/rest/payment/stripe/create/intent/booking", booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<StripePayment> createStripePaymentIntentBookingInstantRequest(BookingInstantRequest instantRequest) {
        return bookingService.createStripePaymentIntentBookingInstantRequest(getBaseUrl() + "/rest/payment/stripe/create/intent/booking/instant/request", instantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<StripePayment> completeStripePayment(StripePayment stripePayment) {
        return bookingService.completeStripePayment(getBaseUrl() + "/rest/payment/stripe/complete", stripePayment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no arguments and calls a fixed endpoint path, so the returned booking comes entirely
     * from the server.
     */
    public Observable<Booking> createFakeBooking() {
        return bookingService.createFakeBooking(getBaseUrl() + "/rest/booking/mental/health/concierge/out/of/hours")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public BookingStatus getSelectedBookingListStatus() {
        return getViewStateHolder().getSelectedBookingListStatus();
    }

    public void setSelectedBookingListStatus(BookingStatus selectedBookingListStatus) {
        getViewStateHolder().setSelectedBookingListStatus(selectedBookingListStatus);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public BusinessOnDemandSettingsWithWallet getSettingsWithWallet() {
        return getViewStateHolder().getSettingsWithWallet();
    }

    public Date getSettingsWithWalletUpdated() {
        return getViewStateHolder().getSettingsWithWalletUpdated();
    }

    /**
     * True only when the stored settings have a wallet whose alternatives contain an entry with
     * exactly this name; missing settings, wallet or alternatives give false. walletGroupName is
     * the receiver of equals, so it must not be null once alternatives exist.
     */
    public boolean hasBusinessWallet(String walletGroupName) {
        BusinessOnDemandSettingsWithWallet settingsWithWallet = getSettingsWithWallet();
        if (settingsWithWallet != null && settingsWithWallet.getWallet() != null) {
            Wallet wallet = settingsWithWallet.getWallet();
            if (wallet.getAlternatives() != null && !wallet.getAlternatives().isEmpty()) {
                for (BusinessClientWallet businessClientWallet : wallet.getAlternatives()) {
                    if (walletGroupName.equals(businessClientWallet.getName())) return true;
                }
            }
        }
        return false;
    }

    /**
     * settingsWithWallet must be non-null because its settings are read below. The wallet object
     * and its timestamp are set without a store of their own; the store happens inside
     * setSettings, which also stamps the separate settings time, so both dates land at nearly the
     * same moment.
     */
    public void setSettingsWithWallet(BusinessOnDemandSettingsWithWallet settingsWithWallet) {
        getViewStateHolder().setSettingsWithWallet(settingsWithWallet);
        getViewStateHolder().setSettingsWithWalletUpdated(new Date());
        // Also store the individual settings
        setSettings(settingsWithWallet.getSettings());
    }

    /**
     * Clears only the combined object and its timestamp; the separate settings list and its date
     * from setSettings remain, so getServiceSetting keeps answering.
     */
    public void clearSettingsWithWallet() {
        getViewStateHolder().setSettingsWithWallet(null);
        getViewStateHolder().setSettingsWithWalletUpdated(null);
        app.storeViewStateHolder(getViewStateHolder());
    }

    /**
     * Loads lazily: the first call takes the holder from the entry point and, if it has none,
     * makes a fresh empty one. The result is cached, so the entry point is not asked again, and a
     * fresh holder is only stored once some setter or flushViewStateHolder runs.
     */
    private ViewStateHolder getViewStateHolder() {
        if (viewStateHolder == null) {
            viewStateHolder = app.getViewStateHolder();
        }
        if (viewStateHolder == null) {
            viewStateHolder = new ViewStateHolder();
        }
        return viewStateHolder;
    }

    public String getCoachingTopicFilter() {
        return getViewStateHolder().getCoachingTopicFilter();
    }

    public void setCoachingTopicFilter(String coachingTopicFilter) {
        getViewStateHolder().setCoachingTopicFilter(coachingTopicFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getLanguageFilter() {
        return getViewStateHolder().getLanguageFilter();
    }

    public void setLanguageFilter(String languageFilter) {
        getViewStateHolder().setLanguageFilter(languageFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public List<TagTranslation> getTagFilter() {
        return getViewStateHolder().getTagFilter();
    }

    public void setTagFilter(List<TagTranslation> tagFilter) {
        getViewStateHolder().setTagFilter(tagFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public List<TherapyTranslation> getTherapyFilter() {
        return getViewStateHolder().getTherapyFilter();
    }

    public void setTherapyFilter(List<TherapyTranslation> therapyFilter) {
        getViewStateHolder().setTherapyFilter(therapyFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getNameFilter() {
        return getViewStateHolder().getNameFilter();
    }

    public void setNameFilter(String nameFilter) {
        getViewStateHolder().setNameFilter(nameFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getStatusFilter() {
        return getViewStateHolder().getStatusFilter();
    }

    public void setStatusFilter(String statusFilter) {
        getViewStateHolder().setStatusFilter(statusFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getStartDateFilter() {
        return getViewStateHolder().getStartDateFilter();
    }

    public void setStartDateFilter(String startDateFilter) {
        getViewStateHolder().setStartDateFilter(startDateFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getEndDateFilter() {
        return getViewStateHolder().getEndDateFilter();
    }

    public void setEndDateFilter(String endDateFilter) {
        getViewStateHolder().setEndDateFilter(endDateFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    public String getLocationFilter() {
        return getViewStateHolder().getLocationFilter();
    }

    public void setLocationFilter(String locationFilter) {
        getViewStateHolder().setLocationFilter(locationFilter);
        app.storeViewStateHolder(getViewStateHolder());
    }

    /**
     * Clears the booking, which stores once, and then the provider filters, which store a second
     * time.
     */
    public void resetBookingAndBookingSelectServiceProvidersFilters() {
        setBooking(null);
        resetBookingSelectServiceProvidersFilters();
    }

    /**
     * Clears the coaching topic, language, location, name, tag and therapy filters; the status,
     * start-date and end-date filters are left untouched. Changes go straight to the holder, so
     * the single store call at the end covers all of them.
     */
    public void resetBookingSelectServiceProvidersFilters() {
        getViewStateHolder().setCoachingTopicFilter(null);
        getViewStateHolder().setLanguageFilter(null);
        getViewStateHolder().setLocationFilter(null);
        getViewStateHolder().setNameFilter(null);
        getViewStateHolder().setTagFilter(null);
        getViewStateHolder().setLanguageFilter(null);
        getViewStateHolder().setTherapyFilter(null);
        app.storeViewStateHolder(getViewStateHolder());
    }

    /**
     * Stores the holder as it is, without changing any field first.
     */
    public void flushViewStateHolder() {
        app.storeViewStateHolder(getViewStateHolder());
    }

    /**
     * Supplies the base class with the same entry point that holds the view state.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
