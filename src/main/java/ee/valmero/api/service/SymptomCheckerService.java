/*
 * Declares the symptom checker calls. There are searches for symptoms, conditions and required
 * risk factors, and interview steps that POST the whole Interview and get back a Diagnosis, an
 * Explain or a Triage. There are also calls to fetch, share, rate and unshare an interview. Each
 * caller passes the full URL, and every step call sends the complete Interview object in the body,
 * so the client holds it between calls.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.Booking;
import ee.valmero.model.symptom.checker.BookingSharedInterview;
import ee.valmero.model.symptom.checker.Condition;
import ee.valmero.model.symptom.checker.Diagnosis;
import ee.valmero.model.symptom.checker.Explain;
import ee.valmero.model.symptom.checker.Interview;
import ee.valmero.model.symptom.checker.InterviewRating;
import ee.valmero.model.symptom.checker.RiskFactorRequired;
import ee.valmero.model.symptom.checker.Symptom;
import ee.valmero.model.symptom.checker.Triage;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Symptom checker under /rest/im. shareInterview (POST) and removeSharedInterview (DELETE) share
 * one path.
 */
public interface SymptomCheckerService {

    /**
     * Retrofit leaves a null sex or age out of the query, so either can be omitted.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Symptom>> searchSymptoms(@Url String url,
                                             @Query("phrase") String phrase,
                                             @Query("sex") String sex,
                                             @Query("age") Integer age);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Condition>> searchConditions(@Url String url, @Query("phrase") String phrase);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<RiskFactorRequired>> fetchRiskFactorRequired(@Url String url, @Query("age") Integer age);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Diagnosis> analyzeInterview(@Url String url, @Body Interview interview);

    /**
     * Same body and result type as analyzeInterview; only the URL separates the two calls.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Diagnosis> revertStep(@Url String url, @Body Interview interview);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Explain> explain(@Url String url, @Body Interview interview);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Triage> triage(@Url String url, @Body Interview interview);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Interview> fetchInterview(@Url String url);

    /**
     * The body is a Booking, not an Interview, so the Interview itself is not sent with this call.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingSharedInterview> shareInterview(@Url String url, @Body Booking booking);

    /**
     * The rating is sent and returned as an InterviewRating; getInterviewRating below reads it
     * with a GET.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<InterviewRating> rateInterview(@Url String url, @Body InterviewRating interviewRating);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<InterviewRating> getInterviewRating(@Url String url);

    /**
     * A DELETE with no body; the reply is still parsed as a BookingSharedInterview rather than
     * discarded.
     */
    @DELETE
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<BookingSharedInterview> removeSharedInterview(@Url String url);
}
