/*
 * Wraps two medication endpoints: a product search with offset and limit, and sharing a chosen
 * product list with a user. The server answers a share with the resulting chat post. Requests run
 * on the IO scheduler and results arrive on the main thread.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.MedicationService;
import ee.valmero.model.Medication;
import ee.valmero.model.chat.ChatPost;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

@SuppressWarnings("unused")
public class MedicationController extends BaseController {

    private MedicationService medicationService;

    private final ApplicationEntryPoint app;

    public MedicationController(MedicationService medicationService, ApplicationEntryPoint app) {
        this.medicationService = medicationService;
        this.app = app;
    }


    public Observable<List<Medication>> searchMedication(String searchPhrase, Long offset, Long limit) {
        return medicationService.searchMedication(getBaseUrl() + "/rest/medication/product/search",
                searchPhrase, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The target user id goes into the path and the product list into the body, so user 5 posts to
     * .../product/share/5.
     */
    public Observable<ChatPost> shareProducts(Long userId, List<Medication> productList) {
        return medicationService.shareProducts(getBaseUrl() + "/rest/medication/product/share/" + userId,
                productList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
