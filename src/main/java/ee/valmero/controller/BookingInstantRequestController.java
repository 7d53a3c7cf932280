/*
 * Wraps the instant-request and prescription endpoints of its service as Observables: each method
 * joins getBaseUrl() with a fixed path, runs the call on the io scheduler and delivers the result
 * on the Android main thread. Apart from the injected service and entry point it keeps no state,
 * so its calls need no particular order.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.BookingInstantRequestService;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.Drug;
import ee.valmero.model.PrescriptionStats;
import ee.valmero.model.UserPrescription;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class BookingInstantRequestController extends BaseController {

    private final BookingInstantRequestService bookingInstantRequestService;
    private final ApplicationEntryPoint app;

    public BookingInstantRequestController(BookingInstantRequestService bookingInstantRequestService, ApplicationEntryPoint app) {
        this.bookingInstantRequestService = bookingInstantRequestService;
        this.app = app;
    }

    /**
     * Lists pending requests filtered by subcategory, further subcategory and origin, which go to
     * the service as given.
     */
    public Observable<List<BookingInstantRequest>> getRequests(String subcategory, String furtherSubcategory, String origin) {
        return bookingInstantRequestService.findPendingBookingInstantRequests(
                getBaseUrl() + "/rest/booking/instant/request/pending", subcategory, furtherSubcategory, origin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The request's id forms part of the path, so the request must already have one; the same
     * object is also passed to the service with the URL.
     */
    public Observable<BookingInstantRequest> accept(BookingInstantRequest bookingInstantRequest) {
        return bookingInstantRequestService.accept(
                getBaseUrl() + "/rest/booking/instant/request/" + bookingInstantRequest.getId() + "/accept", bookingInstantRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ingredient and drug searches use the publicrest prefix rather than rest.
     */
    public Observable<List<Drug>> findIngredients(String searchIngredient, String origin) {
        return bookingInstantRequestService.findIngredients(
                getBaseUrl() + "/publicrest/prescription/ingredients", searchIngredient, origin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * findDrugs adds an ingredient id to the search string to narrow the results.
     */
    public Observable<List<Drug>> findDrugs(String searchString, Long ingredientId, String origin) {
        return bookingInstantRequestService.findDrugs(
                getBaseUrl() + "/publicrest/prescription/drugs", searchString, ingredientId, origin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserPrescription>> findUserPrescriptions(String origin) {
        return bookingInstantRequestService.findUserPrescriptions(
                getBaseUrl() + "/rest/xroad/prescriptions-detailed", origin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the raw Retrofit response with an unparsed body, so a subscriber sees the HTTP
     * status itself instead of a model object.
     */
    public Observable<Response<ResponseBody>> postStats(PrescriptionStats prescriptionStats) {
        return bookingInstantRequestService.postStats(
                getBaseUrl() + "/rest/prescription/stats",prescriptionStats)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the entry point given to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
