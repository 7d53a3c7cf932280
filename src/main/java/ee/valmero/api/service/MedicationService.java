/*
 * Declares the Retrofit calls for medication: a paged search by phrase, and a POST that sends a
 * list of products and gets a chat post back. Every method takes its full endpoint as the first
 * argument, so callers build the URL.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.Medication;
import ee.valmero.model.chat.ChatPost;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MedicationService {

    /**
     * offset and limit are boxed Longs; Retrofit leaves a null one out of the query string.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Medication>> searchMedication(@Url String url,
                                                  @Query("searchPhrase") String searchPhrase,
                                                  @Query("offset") Long offset,
                                                  @Query("limit") Long limit);

    /**
     * The shared products come back as one chat post to the user named in the URL.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatPost> shareProducts(@Url String url, @Body List<Medication> products);
}
