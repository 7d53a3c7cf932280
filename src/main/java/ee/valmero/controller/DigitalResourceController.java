/*
 * Fetches digital resources and sends resource events through DigitalResourceService, and keeps
 * two resources in memory. Each fetch builds a URL from getBaseUrl() and a path, then returns an
 * Observable that works on the IO scheduler and delivers on the main thread, without subscribing.
 * The selected audiobook and the coaching topics are only set and read through their accessors;
 * findCoachingTopics does not write to its field.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.DigitalResourceService;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.digital.resource.DigitalResourceEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DigitalResourceController extends BaseController {

    /**
     * Not read anywhere in this class.
     */
    public static final String MENTAL_HEALTH_AUDIOBOOK_RESOURCE_TAG = "MENTAL_HEALTH_AUDIOBOOKS";

    private DigitalResourceService digitalResourceService;

    /**
     * Null until setSelectedAudioBook is called; no fetch in this class sets it.
     */
    private DigitalResource selectedAudioBook;
    /**
     * Null until setCoachingTopics is called, even after findCoachingTopics has returned.
     */
    private DigitalResource coachingTopics;
    private final ApplicationEntryPoint app;

    public DigitalResourceController(final DigitalResourceService digitalResourceService,
                                     final ApplicationEntryPoint app) {
        this.digitalResourceService = digitalResourceService;
        this.app = app;
    }

    public Observable<DigitalResource> findByTagAndLanguage(String tag, String language, Boolean fullContent) {
        // The tag is appended as a path segment, while language and fullContent are passed as
        // separate arguments.
        Observable<DigitalResource> digitalResourceObservable = digitalResourceService.findByTagAndLanguage(getBaseUrl() +
                "/rest/digital/resource/byTag/" + tag, language, fullContent);
        return digitalResourceObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DigitalResource> findEvaluationRecommendations(Long evaluationId, String language, Boolean fullContent) {
        // Reuses the service's findByTagAndLanguage with an evaluation recommendations path, so
        // the reply must have the same DigitalResource shape.
        Observable<DigitalResource> digitalResourceObservable = digitalResourceService.findByTagAndLanguage(getBaseUrl() + "/rest/questionnaire/evaluation/" + evaluationId + "/recommendations/list", language, fullContent);
        return digitalResourceObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DigitalResource> findCoachingTopics(String language) {
        Observable<DigitalResource> coachingTopicsObservable = digitalResourceService
                .findCoachingTopics(getBaseUrl() + "/rest/digital/resource/coaching/topics/with/parent", language);
        return coachingTopicsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DigitalResource> findByIdAndLanguage(Long id, String language, Boolean fullContent) {
        // Here the language is part of the path, so id 12 with language en gives
        // .../digital/resource/12/en, and only fullContent is passed separately.
        Observable<DigitalResource> digitalResourceObservable = digitalResourceService.findByIdAndLanguage(getBaseUrl() +
                "/rest/digital/resource/" + id + "/" + language, fullContent);
        return digitalResourceObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DigitalResourceEvent> sendEvent(DigitalResourceEvent event) {
        String sendEventUrl = getBaseUrl() + "/rest/digital/resource/event";
        // The event goes in the request body, and the server's version of it is emitted back to
        // the caller.
        Observable<DigitalResourceEvent> digitalResourceEventObservable = digitalResourceService.sendEvent(sendEventUrl, event);
        return digitalResourceEventObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public DigitalResource getSelectedAudioBook() {
        return selectedAudioBook;
    }

    public void setSelectedAudioBook(DigitalResource selectedAudioBook) {
        this.selectedAudioBook = selectedAudioBook;
    }

    public DigitalResource getCoachingTopics() {
        return this.coachingTopics;
    }

    public void setCoachingTopics(DigitalResource coachingTopics) {
        this.coachingTopics = coachingTopics;
    }

    /**
     * Gives BaseController the application object passed to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
