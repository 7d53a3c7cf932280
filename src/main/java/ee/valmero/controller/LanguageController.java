/*
 * Wraps the language-rating endpoints: one lists all ratings and one increments the usage count of
 * a single language. Both run on the IO scheduler and deliver on the main thread. The class also
 * holds the loaded language list and the current selection as shared state, set and read by
 * callers through Lombok accessors.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.LanguageService;
import ee.valmero.model.LanguageRating;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class LanguageController extends BaseController {

    private final LanguageService languageService;
    private final ApplicationEntryPoint app;

    @Setter
    @Getter
    private List<LanguageRating> languages;
    @Getter
    @Setter
    private LanguageRating selectedLanguage;


    public LanguageController(LanguageService languageService, ApplicationEntryPoint app) {
        this.languageService = languageService;
        this.app = app;
    }

    public Observable<List<LanguageRating>> findAll() {
        var url = getBaseUrl() + "/publicrest/language-rating";
        return languageService.findAll(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LanguageRating> incrementLanguageUsage(String languageCode) {
        // The code is placed directly in the path, so "et" calls
        // /publicrest/language-rating/et/increment.
        var url = getBaseUrl() + "/publicrest/language-rating/" + languageCode + "/increment";
        return languageService.incrementLanguageUsage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
