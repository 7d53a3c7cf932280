/*
 * Declares the Retrofit calls for the user session, sign-up, email checks, password recovery and
 * the Mobile-ID and Smart-ID logins. Each method takes the full or relative URL through @Url, so
 * the caller builds every endpoint path. Each Mobile-ID or Smart-ID login starts with a call that
 * emits an auth object, and the matching status call posts that object back. Methods typed as
 * Response emit for any HTTP status; the typed ones fail with an HttpException on a non-2xx
 * status.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.SignUp;
import ee.valmero.model.SkAuth;
import ee.valmero.model.SkMobileAuth;
import ee.valmero.model.SkSmartIdAuth;
import ee.valmero.model.SystemHealthStatus;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Session, sign-up and login calls. The login and check calls return the raw Response: the caller
 * reads the status (200 done, 204 pending, 403 with a text code) and the Set-Cookie header.
 */
public interface AuthService {

    /**
     * Typed result, so a non-2xx reply reaches the subscriber as an error, not as a value.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserSession> getUserSession(@Url String url);

    /**
     * Same path as the login POST, optionally followed by "/app/{deviceId}".
     */
    @DELETE
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> logout(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> signUp(@Url String url, @Body SignUp signUp);

    /**
     * The login travels as a query parameter and is dropped from the URL if null; the raw response
     * lets the caller judge availability from it.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> isEmailAvailable(@Url String url, @Query("login") String login);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> startEmailAuth(@Url String url, @Body User login);

    /**
     * The email goes in the query string of a POST that has no body.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> recover(@Url String url, @Query("email") String email);

    /**
     * The body is the SkAuth that startMobileIdAuth emitted, posted back to ask how that login
     * stands.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> getMobileIdAuthStatus(@Url String url, @Body SkAuth auth);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SkAuth> startMobileIdAuth(@Url String url, @Body SkMobileAuth skMobileAuth);

    /**
     * The body is the SkSmartIdAuth that startSmartIdAuth emitted, posted back in the same way.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> getSmartIdAuthStatus(@Url String url, @Body SkSmartIdAuth auth);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SkSmartIdAuth> startSmartIdAuth(@Url String url, @Body SkMobileAuth skMobileAuth);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<SystemHealthStatus> getSkStatus(@Url String url);
}
