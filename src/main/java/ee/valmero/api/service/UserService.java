/*
 * Declares the account calls. They cover reading and updating the user, session rating, email
 * checks, verification codes, two-factor and authenticator setup, chat notifications and password
 * change. They also cover FCM registration, consents, contact info, worker invitations, account
 * deletion, AvTestLog uploads and discounts. Every method takes a URL the caller builds. Calls
 * typed Response<ResponseBody> hand back the raw HTTP response for any status, so the caller reads
 * the code and body itself. Calls typed with a model emit an error on a non-2xx status and
 * otherwise parse the JSON body.
 */
package ee.valmero.api.service;

import com.elbefen.avtest.AvTestLog;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.BusinessUserWorker;
import ee.valmero.model.BusinessUserWorkerInvitation;
import ee.valmero.model.DiscountCode;
import ee.valmero.model.LegalDocumentCheck;
import ee.valmero.model.PasswordChange;
import ee.valmero.model.User;
import ee.valmero.model.UserAppDevice;
import ee.valmero.model.UserContactInfo;
import ee.valmero.model.UserGeneralConsent;
import ee.valmero.model.XRoadRedirectUrlResponse;
import ee.valmero.model.XRoadValidConsents;
import ee.valmero.model.chat.ChatNotificationStatus;
import ee.valmero.model.rate.RateSession;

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

public interface UserService {

    /**
     * The phone number must already be in the URL; the call has no query or path parameters of its
     * own.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<User> getUserByPhoneNumber(@Url String url);

    /**
     * Posts the whole User as JSON and parses the reply as a User.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<User> update(@Url String url, @Body User user);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> rateSession(@Url String url, @Body RateSession rateSession);

    /**
     * Availability is not parsed into a model; the caller reads it from the status or body of the
     * raw Response.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> isEmailAvailable(@Url String url, @Query("email") String email);

    /**
     * userId is a boxed Long; Retrofit drops it from the query if it is null.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> requestVerificationCode(@Url String url, @Query("userId") Long userId);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> validateVerificationCode(@Url String url,
                                                                @Query("userId") Long userId,
                                                                @Query("verificationCode") String verificationCode);

    /**
     * The flag is a primitive boolean, so it is always sent, as true or as false.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> enable2FaAuthentication(@Url String url,
                                                               @Query("userId") Long userId,
                                                               @Query("enable2faAuthentication") boolean enable2faAuthentication);

    /**
     * A 403 (wrong code) arrives as a Response, not as an error.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> enableTotpAuthentication(@Url String url,
                                                                @Query("userId") Long userId,
                                                                @Query("enableTotpAuthentication") boolean enableTotpAuthentication,
                                                                @Query("verificationCode") String verificationCode);

    /**
     * Nothing in the reply is parsed; the caller reads the body from the Response.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> generateSecretCodeForTotpAuthentication(@Url String url,
                                                                               @Query("userId") Long userId,
                                                                               @Query("generateSecret") boolean generateSecret);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> enableChatNotification(@Url String url,
                                                              @Query("userId") Long userId,
                                                              @Query("enableChatNotification") boolean enableChatNotification);

    /**
     * Unlike enableChatNotification, this read returns a parsed ChatNotificationStatus, so a
     * non-2xx status becomes an Observable error.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatNotificationStatus> getChatNotificationEnabled(@Url String url, @Query("userId") Long userId);

    /**
     * The PasswordChange goes as a JSON body; the outcome is found only in the raw Response.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> changePassword(@Url String url, @Body PasswordChange passwordChange);

    /**
     * Posts a UserAppDevice and parses one back; there is no separate user argument, so the device
     * body and the URL must identify the user.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserAppDevice> updateFcmRegistrationId(@Url String url, @Body UserAppDevice userAppDevice);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserGeneralConsent> getUserGeneralConsent(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<LegalDocumentCheck> checkUserGeneralConsent(@Url String url);

    /**
     * A POST with no body, so everything the server needs has to be in the URL.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> acceptUserGeneralConsent(@Url String url);

    /**
     * Reuses UserGeneralConsent as the body model for these consents.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> acceptUserXRoadConsents(@Url String url, @Body UserGeneralConsent consentUpdateModel);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserContactInfo> getUserContactInfo(@Url String url);

    /**
     * Same path as getUserContactInfo; the verb tells them apart.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserContactInfo> updateUserContactInfo(@Url String url, @Body UserContactInfo contact);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BusinessUserWorker> acceptWorkerInvitation(@Url String url, @Body BusinessUserWorkerInvitation invitation);

    /**
     * A DELETE with no body; success or failure is read from the raw Response.
     */
    @DELETE
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> deleteMyAccount(@Url String url);

    /**
     * Takes the same invitation model as acceptWorkerInvitation, but the reply is parsed as the
     * invitation, not as a worker.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BusinessUserWorkerInvitation> declineWorkerInvitation(@Url String url, @Body BusinessUserWorkerInvitation invitation);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<AvTestLog> sendAvTestLog(@Url String url, @Body AvTestLog avTestLog);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DiscountCode> applyDiscount(@Url String url, @Body DiscountCode discountCode);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<XRoadValidConsents> getUserValidXRoadConsents(@Url String url);

    /**
     * callbackUrl goes as a query value, so Retrofit percent-encodes it.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<XRoadRedirectUrlResponse> getXRoadConsentServiceRedirectUrl(@Url String url, @Query("callbackUrl") String callbackUrl);
}
