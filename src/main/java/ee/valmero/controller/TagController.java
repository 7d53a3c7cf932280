/*
 * Fetches tag translations for one language from the public business tag endpoint, subscribing on
 * the IO scheduler and delivering the list on the Android main thread.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.TagService;
import ee.valmero.model.tag.TagTranslation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class TagController extends BaseController {

    private final TagService tagService;
    private final ApplicationEntryPoint app;


    public TagController(TagService tagService, ApplicationEntryPoint app) {
        this.tagService = tagService;
        this.app = app;
    }

    /**
     * The language is handed to the service next to a URL built from getBaseUrl(); it is not part
     * of the path.
     */
    public Observable<List<TagTranslation>> getTagTranslations(String language) {
        return tagService.getTagTranslations(getBaseUrl() + "/publicrest/business/tag/translations", language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
