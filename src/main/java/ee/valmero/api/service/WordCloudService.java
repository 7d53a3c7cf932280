/*
 * Declares three HTTP calls for questionnaire data. Each call takes its full target address as a
 * parameter rather than a path relative to a base URL. Fetching returns the parsed questionnaire,
 * while both posting calls return the raw response, so callers read status and body themselves.
 */
package ee.valmero.api.service;

import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.summary.ChatSummary;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface WordCloudService {

    @GET
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Questionnaire> getQuestionnaire(@Url String url, @Query("code") String code, @Query("language") String language);

    @POST
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Response<ResponseBody>> saveQuestionnaireAnswers(@Url String url, @Body List<Answer> data);

    @POST
    @Headers("Content-Type: application/json;charset=UTF-8")
    Observable<Response<ResponseBody>> submitChatSummary(@Url String url, @Body ChatSummary data);
}
