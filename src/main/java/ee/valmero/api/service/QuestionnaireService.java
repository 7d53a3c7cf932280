/*
 * Declares the Retrofit calls for the mental profile and questionnaires. They read the profile,
 * its section results, radar chart and recommendations, reset a section and mark the tutorial
 * done. They also fetch, and post answers for, a questionnaire. Every URL is built by the caller,
 * and each response is parsed from JSON into the model named in its return type. Answers are
 * posted as a JSON list along with a requestId.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.model.questionnaire.MyMentalProfileRadarChart;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * getQuestionnaire and submitQuestionnaire reach the same endpoints as WordCloudService and use
 * the same query names.
 */
public interface QuestionnaireService {

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MyMentalProfile> getMyMentalProfile(@Url String url, @Query("language") String language);

    /**
     * The section results are parsed as a Questionnaire, the same type that getQuestionnaire
     * returns.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Questionnaire> fetchMyMentalProfileSectionResults(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<DigitalResource> getAiRecommendation(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MyMentalProfileRadarChart> getMyMentalProfileRadarChart(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MyMentalProfile> getMyMentalProfileWithRecommendations(@Url String url);

    /**
     * A POST with no body; the reply is parsed as a MyMentalProfile.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MyMentalProfile> markMyMentalProfileTutorialCompleted(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MyMentalProfileSection> resetMyMentalProfileSectionResults(@Url String url);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Questionnaire> getQuestionnaire(@Url String url, @Query("code") String code, @Query("language") String language);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Questionnaire> getAnsweredQuestionnaire(@Url String url, @Query("language") String language);

    /**
     * Retrofit drops a null requestId from the query; the answers go as a JSON array in the body.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<QuestionnaireUserResult> submitQuestionnaire(@Url String url, @Query("requestId") Long requestId, @Body List<Answer> answers);
}
