/*
 * Declares the calls that list pending instant booking requests, accept one, look up ingredients,
 * drugs and a user's prescriptions, and post prescription statistics. Every call is cold: the
 * request runs when the Observable is subscribed, and runs again on each new subscription. Typed
 * results arrive as errors on a non-2xx status, and query parameters left null are omitted from
 * the URL.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.Drug;
import ee.valmero.model.PrescriptionStats;
import ee.valmero.model.UserPrescription;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface BookingInstantRequestService {

    /**
     * Each filter is optional; a null subcategory or furtherSubcategory simply widens the list.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<BookingInstantRequest>> findPendingBookingInstantRequests(@Url String url,
                                                                              @Query("subcategory") String subcategory,
                                                                              @Query("furtherSubcategory") String furtherSubcategory,
                                                                              @Query("origin") String origin);

    /**
     * The request object goes back in the body, and the server's updated copy is emitted.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingInstantRequest> accept(@Url String url, @Body BookingInstantRequest bookingInstantRequest);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Drug>> findIngredients(@Url String url,
                                           @Query("searchIngredient") String searchIngredient,
                                           @Query("origin") String origin);

    /**
     * A null ingredientId or searchString leaves that filter out of the query, so the two can be
     * used alone or together.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Drug>> findDrugs(@Url String url,
                                     @Query("searchString") String searchString,
                                     @Query("ingredientId") Long ingredientId,
                                     @Query("origin") String origin);

    /**
     * A missing consent comes back as an HttpException (403) whose error body names the reason.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<UserPrescription>> findUserPrescriptions(@Url String url, @Query("origin") String origin);

    /**
     * Returns the raw response, so the caller reads the status and must close the body it
     * receives.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> postStats(@Url String url, @Body PrescriptionStats prescriptionStats);
}
