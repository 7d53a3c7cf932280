/*
 * Declares two calls: one reads the app version info for an origin, and one posts a log of the
 * phone's permissions.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.AppVersionData;
import ee.valmero.model.PhonePermissionLog;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface GenericService {

    /**
     * A non-2xx status arrives as an HttpException, not as an AppVersionData value.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<AppVersionData> getAppVersionInfo(@Url String url, @Query("origin") String origin);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<PhonePermissionLog> sendPhonePermissionLog(@Url String url, @Body PhonePermissionLog phonePermissionLog);
}
