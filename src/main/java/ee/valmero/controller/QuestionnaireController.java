/*
 * Builds questionnaire and mental-profile request URLs from the base URL and returns the service's
 * Observables, each subscribed on an io thread and observed on the main thread so that callers can
 * update views in their subscribers. Fetch results are not kept here; callers subscribe and use
 * them. The controller also holds a selected questionnaire, a mental profile and a selected
 * section, which only the callers read and write through the setters and getters, so screens can
 * share the current choice.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.QuestionnaireService;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.MyMentalProfile;
import ee.valmero.model.questionnaire.MyMentalProfileRadarChart;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireUserResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class QuestionnaireController extends BaseController {

    private QuestionnaireService questionnaireService;
    private final ApplicationEntryPoint app;
    /**
     * These three fields change only through their setters; no request method here writes to them.
     */
    private Questionnaire selectedQuestionnaire;
    private MyMentalProfile myMentalProfile;
    private MyMentalProfileSection selectedSection;

    public QuestionnaireController(QuestionnaireService questionnaireService, ApplicationEntryPoint app) {
        this.questionnaireService = questionnaireService;
        this.app = app;
    }

    public Observable<MyMentalProfile> fetchMyMentalProfile(String language) {
        // The language is passed to the service next to the URL, not in the path.
        return questionnaireService.getMyMentalProfile(getBaseUrl() + "/rest/my/mental/profile", language)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Questionnaire> fetchMyMentalProfileSectionResults(Long questionnaireId) {
        // The questionnaire id goes into the path, so id 12 gives
        // "/rest/my/mental/profile/section/12/results".
        return questionnaireService.fetchMyMentalProfileSectionResults(getBaseUrl() + "/rest/my/mental/profile/section/" + questionnaireId + "/results")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DigitalResource> getAiRecommendations(Long evaluationId) {
        // Embeds the evaluation id, for example
        // "/rest/questionnaire/evaluation/3/ai/recommendation".
        return questionnaireService.getAiRecommendation(getBaseUrl() + "/rest/questionnaire/evaluation/" + evaluationId + "/ai/recommendation")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MyMentalProfileRadarChart> getMyMentalProfileRadarChart() {
        return questionnaireService.getMyMentalProfileRadarChart(getBaseUrl() + "/rest/my/mental/profile/radar/chart")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MyMentalProfile> getMyMentalProfileWithRecommendations() {
        return questionnaireService.getMyMentalProfileWithRecommendations(getBaseUrl() + "/rest/my/mental/profile/ai/recommendations")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MyMentalProfile> markMyMentalProfileTutorialCompleted() {
        return questionnaireService.markMyMentalProfileTutorialCompleted(getBaseUrl() + "/rest/my/mental/profile/tutorial/completed")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MyMentalProfileSection> resetMyMentalProfileSectionResults(Long questionnaireId) {
        // Returns the section as the server reports it after the reset.
        return questionnaireService.resetMyMentalProfileSectionResults(getBaseUrl() + "/rest/my/mental/profile/section/" + questionnaireId + "/reset")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Questionnaire> getQuestionnaire(String codeName, String languageCode) {
        // Uses the "/publicrest" prefix, unlike the profile calls under "/rest"; the code name and
        // language go to the service as separate arguments.
        return questionnaireService.getQuestionnaire(getBaseUrl() + "/publicrest/questionnaire", codeName, languageCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Questionnaire> getAnsweredQuestionnaire(String token, String languageCode) {
        // The token is appended to the path without encoding.
        return questionnaireService.getAnsweredQuestionnaire(getBaseUrl() + "/publicrest/questionnaire/results/" + token, languageCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<QuestionnaireUserResult> saveQuestionnaireAnswers(Long questionnaireId, String languageCode, Long requestId, List<Answer> answers) {
        // Both the id and language code go into the path, for example id 4 with "et" gives
        // "/publicrest/questionnaire/submit/4/et"; the request id and answers go as separate
        // arguments.
        final String url = getBaseUrl() + "/publicrest/questionnaire/submit/" + questionnaireId + "/" + languageCode;
        return questionnaireService.submitQuestionnaire(url, requestId, answers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Questionnaire getSelectedQuestionnaire() {
        return selectedQuestionnaire;
    }

    public void setSelectedQuestionnaire(final Questionnaire selectedQuestionnaire) {
        this.selectedQuestionnaire = selectedQuestionnaire;
    }

    public void setMyMentalProfile(MyMentalProfile myMentalProfile) {
        this.myMentalProfile = myMentalProfile;
    }

    public MyMentalProfile getMyMentalProfile() {
        return myMentalProfile;
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }

    public MyMentalProfileSection getSelectedSection() {
        return selectedSection;
    }

    public void setSelectedSection(MyMentalProfileSection selectedSection) {
        this.selectedSection = selectedSection;
    }
}
