/*
 * Asks the server for a booking preliminary check result for a business service and picks the
 * lookup key from the service itself. When the service has an id, the check is made by id;
 * otherwise it is made by the service's further subcategory. Both calls share one URL and send the
 * platform string ANDROID. The returned Observable works on the IO scheduler and delivers on the
 * main thread, and the caller must subscribe.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.ConciergeService;
import ee.valmero.model.BusinessService;
import ee.valmero.model.ConciergeResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ConciergeServiceController extends BaseController {

    private final ConciergeService conciergeService;
    private final ApplicationEntryPoint app;

    public ConciergeServiceController(final ConciergeService conciergeService,
                                      final ApplicationEntryPoint app) {
        this.conciergeService = conciergeService;
        this.app = app;
    }

    public Observable<ConciergeResult> fetchBookingPreliminaryCheck(BusinessService businessService) {
        String preliminaryCheckUrl = getBaseUrl() + "/rest/booking/preliminary/check/result";
        // businessService must not be null, since getId is read first; a null further subcategory
        // is forwarded unchanged.
        if (businessService.getId() != null) {
            Observable<ConciergeResult> resultBusinessServiceObservable = conciergeService.fetchBookingPreliminaryCheckUsingServiceId(preliminaryCheckUrl, businessService.getId(), "ANDROID");
            return resultBusinessServiceObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            Observable<ConciergeResult> resultBusinessServiceObservable = conciergeService.fetchBookingPreliminaryCheckUsingFurtherSubcategory(preliminaryCheckUrl, businessService.getFurtherSubcategory(), "ANDROID");
            return resultBusinessServiceObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Gives BaseController the application object passed to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
