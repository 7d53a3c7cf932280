/*
 * Fetches therapy translations for one language from the public business therapy endpoint,
 * subscribing on the IO scheduler and delivering the list on the Android main thread.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.TherapyService;
import ee.valmero.model.therapy.TherapyTranslation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class TherapyController extends BaseController {

    private final TherapyService therapyService;
    private final ApplicationEntryPoint app;


    public TherapyController(TherapyService therapyService, ApplicationEntryPoint app) {
        this.therapyService = therapyService;
        this.app = app;
    }

    /**
     * The language travels as a separate argument to the service, while the URL is built from
     * getBaseUrl() plus a fixed path.
     */
    public Observable<List<TherapyTranslation>> getTherapyTranslations(String language) {
        return therapyService.getTherapyTranslations(getBaseUrl() + "/publicrest/business/therapy/translations", language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
