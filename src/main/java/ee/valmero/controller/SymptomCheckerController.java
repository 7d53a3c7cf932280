/*
 * Wraps the symptom-checker endpoints: searching symptoms and conditions, fetching required risk
 * factors, and sending an interview for diagnosis, step reverts, explanations, triage, sharing
 * with a booking and rating. Each call appends a fixed path to getBaseUrl(), hands it to the
 * service, and returns an Observable subscribed on the IO scheduler with results delivered on the
 * Android main thread. It also holds in-memory state for the current interview, the required risk
 * factors and a revealed flag, which only the setters change.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.SymptomCheckerService;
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SymptomCheckerController extends BaseController {

    /**
     * Ten fixed risk factor ids, shared as a public constant for callers to check against.
     */
    public static final String[] LOCATION_RISK_FACTORS = new String[]{"p_13", "p_14", "p_15", "p_16", "p_17", "p_18", "p_19", "p_20", "p_21", "p_236"};
    private final SymptomCheckerService symptomCheckerService;
    private final ApplicationEntryPoint app;

    /**
     * Filled only through setRiskFactorsRequired; fetchRiskFactorRequired returns its list to the
     * caller and does not store it here.
     */
    private List<RiskFactorRequired> riskFactorsRequired;
    /**
     * Defaults to false until setSymptomCheckerRevealed(true) is called; nothing else in this
     * class changes it.
     */
    private boolean symptomCheckerRevealed;

    /**
     * Changed only through setInterview; the network methods take their own Interview argument and
     * neither read nor update this field.
     */
    private Interview interview;


    public SymptomCheckerController(SymptomCheckerService symptomCheckerService, ApplicationEntryPoint app) {
        this.symptomCheckerService = symptomCheckerService;
        this.app = app;
    }

    /**
     * Sex and age go to the service as separate arguments alongside the phrase, not into the path.
     */
    public Observable<List<Symptom>> searchSymptoms(String phrase, String sex, Integer age) {
        return symptomCheckerService.searchSymptoms(getBaseUrl() + "/rest/im/symptom/search", phrase, sex, age)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Condition>> searchConditions(String phrase) {
        return symptomCheckerService.searchConditions(getBaseUrl() + "/rest/im/condition/search", phrase)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<RiskFactorRequired>> fetchRiskFactorRequired(Integer age) {
        return symptomCheckerService.fetchRiskFactorRequired(getBaseUrl() + "/rest/im/risk/factors/required", age)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Diagnosis> analyzeInterview(Interview interview) {
        return symptomCheckerService.analyzeInterview(getBaseUrl() + "/rest/im/diagnosis", interview)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * stepIndex is written into the path, so 2 gives base + /rest/im/diagnosis/2/revert, and the
     * interview is sent as well. A null index becomes the text "null" in the path.
     */
    public Observable<Diagnosis> revertStep(Integer stepIndex, Interview interview) {
        return symptomCheckerService.revertStep(getBaseUrl() + "/rest/im/diagnosis/" + stepIndex + "/revert", interview)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Explain> explain(Interview interview) {
        return symptomCheckerService.explain(getBaseUrl() + "/rest/im/explain", interview)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Triage> triage(Interview interview) {
        return symptomCheckerService.triage(getBaseUrl() + "/rest/im/triage", interview)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The id is concatenated into the path, so a null id yields /rest/im/interview/null.
     */
    public Observable<Interview> fetchInterview(Long interviewId) {
        return symptomCheckerService.fetchInterview(getBaseUrl() + "/rest/im/interview/"+interviewId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * booking.getId() goes into the path and the booking is also passed as the body, so a null
     * booking throws NullPointerException before the service is called. Interview 7 and booking 40
     * give /rest/im/interview/7/share/booking/40.
     */
    public Observable<BookingSharedInterview> shareInterview(final Long interviewId, Booking booking) {
        return symptomCheckerService.shareInterview(getBaseUrl() + "/rest/im/interview/"+interviewId+"/share/booking/"+booking.getId(), booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<InterviewRating> rateInterview(InterviewRating interviewRating) {
        return symptomCheckerService.rateInterview(getBaseUrl() + "/rest/im/interview/rating", interviewRating)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<InterviewRating> getInterviewRating(final Long interviewId) {
        return symptomCheckerService.getInterviewRating(getBaseUrl() + "/rest/im/interview/"+interviewId+"/rating")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same path as shareInterview, but only the booking's id is read, and nothing besides
     * the URL is passed to the service.
     */
    public Observable<BookingSharedInterview> removeSharedInterview(final Long interviewId, Booking booking) {
        return symptomCheckerService.removeSharedInterview(getBaseUrl() + "/rest/im/interview/"+interviewId+"/share/booking/"+booking.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    public Interview getInterview() {
        return interview;
    }

    public void setInterview(Interview interview) {
        this.interview = interview;
    }

    public List<RiskFactorRequired> getRiskFactorsRequired() {
        return riskFactorsRequired;
    }

    public void setRiskFactorsRequired(List<RiskFactorRequired> riskFactorsRequired) {
        this.riskFactorsRequired = riskFactorsRequired;
    }

    public boolean isSymptomCheckerRevealed() {
        return symptomCheckerRevealed;
    }

    public void setSymptomCheckerRevealed(boolean symptomCheckerRevealed) {
        this.symptomCheckerRevealed = symptomCheckerRevealed;
    }

    /**
     * Overrides BaseController's hook with the application given to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
