/*
 * Declares the insurance calls for policies, claims, covers, payment methods, user settings,
 * invoice files and an insurance questionnaire. The caller builds each URL, which lets one method
 * serve several paths, such as the shared payment method and user settings updates. Claims are
 * sent with POST and changed with PUT, and the server's stored form is emitted back each time.
 * File upload and delete emit the raw response, so the caller checks the status and closes the
 * body.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.insurance.Claim;
import ee.valmero.model.insurance.Cover;
import ee.valmero.model.insurance.PaymentMethod;
import ee.valmero.model.insurance.Policy;
import ee.valmero.model.insurance.PolicyUser;
import ee.valmero.model.insurance.UserSettings;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Insurance API under /insurance/api/v1. Updates use PUT where a GET or POST shares the path.
 */
public interface InsuranceService {

    /**
     * Paged by page and size; either one left null is omitted, and the server's default applies.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Policy>> getInsurancePolicies(@Url String url, @Query("page") Long page, @Query("size") Long size);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Claim>> getInsuranceClaims(@Url String url, @Query("page") Long page, @Query("size") Long size);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Claim> getInsuranceClaim(@Url String url);

    /**
     * PUT changes a claim that already exists, while submitInsuranceClaim POSTs it; each emits the
     * claim as the server holds it.
     */
    @PUT
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Claim> updateInsuranceClaim(@Url String url, @Body Claim claim);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Claim> submitInsuranceClaim(@Url String url, @Body Claim claim);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<PaymentMethod>> getPaymentMethods(@Url String url);

    /**
     * Used for both the claim and the policy-user payment method.
     */
    @PUT
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<PaymentMethod> updatePaymentMethod(@Url String url, @Body PaymentMethod paymentMethod);

    /**
     * The optional policyUserId query is already part of the URL.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<PaymentMethod> getLastPaymentMethod(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<PolicyUser>> getActiveInsurancePolicies(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Cover>> getInsurancePolicyCovers(@Url String url);

    /**
     * Multipart with one file part and no JSON Content-Type header, since that header would take
     * the place of the multipart boundary.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadInvoice(@Url String url, @Part MultipartBody.Part file);

    /**
     * The whole response is emitted, so an empty body still reaches the caller; the caller checks
     * the status.
     */
    @DELETE
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> deleteFile(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<PolicyUser>> getIncompleteInsurancePolicyUsers(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserSettings> getInsuranceUserSettings(@Url String url);

    /**
     * The URL is the policy-user or the user settings path, chosen by the caller.
     */
    @PUT
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<UserSettings> updateInsuranceUserSettings(@Url String url, @Body UserSettings userSettings);

    /**
     * A null language is omitted from the query.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Questionnaire> getInsuranceQuestionnaire(@Url String url, @Query("language") String language);

    /**
     * The body is the whole list of answers, sent in a single request, and the evaluated result is
     * emitted.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<QuestionnaireUserResult> submitInsuranceQuestionnaire(@Url String url, @Body List<Answer> answers);
}
