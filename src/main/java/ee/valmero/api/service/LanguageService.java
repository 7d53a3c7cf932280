/*
 * Declares two calls: one lists the language ratings, and one POSTs with no body to count a use of
 * a language, emitting its updated rating.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.LanguageRating;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LanguageService {

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<LanguageRating>> findAll(@Url String url);

    /**
     * The URL alone names the language; nothing else is sent.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<LanguageRating> incrementLanguageUsage(@Url String url);
}
