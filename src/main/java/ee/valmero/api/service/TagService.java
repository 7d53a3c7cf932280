/*
 * Declares one call that fetches the list of tag translations for a language from a URL the caller
 * builds; a null language is left out of the query.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.tag.TagTranslation;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TagService {

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<TagTranslation>> getTagTranslations(@Url String url, @Query("language") String language);
}
