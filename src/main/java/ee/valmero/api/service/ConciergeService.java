/*
 * Declares two GET calls that ask the server for a preliminary check before a booking, returning a
 * ConciergeResult. A non-2xx status arrives as an HttpException.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.ConciergeResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Both methods hit the same URL; they differ only in the query parameter that names the service.
 */
public interface ConciergeService {

    /**
     * Sends the service id together with the platform; a null value is omitted from the query.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ConciergeResult> fetchBookingPreliminaryCheckUsingServiceId(@Url String url,
                                                                           @Query("businessServiceId") Long businessServiceId,
                                                                           @Query("platform") String platform);

    /**
     * Keyed by furtherSubcategory instead of a service id, so the caller uses whichever of the two
     * it holds.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ConciergeResult> fetchBookingPreliminaryCheckUsingFurtherSubcategory(@Url String url,
                                                                                    @Query("furtherSubcategory") String furtherSubcategory,
                                                                                    @Query("platform") String platform);
}
