/*
 * Declares one call that fetches therapy translations for a language as a JSON list; the caller
 * passes the whole URL, and a null language is left out of the query.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.therapy.TherapyTranslation;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TherapyService {

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<TherapyTranslation>> getTherapyTranslations(@Url String url, @Query("language") String language);
}
