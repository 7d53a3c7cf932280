/*
 * Declares the single call that reads the presence of contacts from the signal host and returns a
 * list of ContactPresence.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.ContactPresence;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Created from the signal Retrofit, so paths are relative to the signal REST host. Unlike the
 * other services, the first argument is not a URL: every caller passes the user's signal endpoint
 * (phone number), the same id PongWorker puts in /rest/user/{endpoint}/status/available.
 */
public interface SignalingService {

    @GET("rest/user/{endpoint}/presence")
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ContactPresence>> getUserPresence(@Path("endpoint") String endpoint,
                                                      @Query("contactIds") String contactIds);
}
