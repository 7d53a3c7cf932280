/*
 * Declares the calls that read digital resources by tag, id or coaching topic, and that post
 * events about a resource. Each read emits a single DigitalResource, and a non-2xx status arrives
 * as an HttpException.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.digital.resource.DigitalResourceEvent;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface DigitalResourceService {

    /**
     * Also used for /rest/questionnaire/evaluation/{id}/recommendations/list.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DigitalResource> findByTagAndLanguage(@Url String url,
                                                     @Query("language") String language,
                                                     @Query("fullContent") Boolean fullContent);

    /**
     * Only the language is sent; a null language is dropped from the query.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DigitalResource> findCoachingTopics(@Url String url, @Query("language") String language);

    /**
     * Any language is already part of the URL; fullContent asks for the full body, and null leaves
     * it to the server.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DigitalResource> findByIdAndLanguage(@Url String url, @Query("fullContent") Boolean fullContent);

    /**
     * The event goes in the body, and the server's stored copy is emitted back.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DigitalResourceEvent> sendEvent(@Url String url, @Body DigitalResourceEvent event);
}
