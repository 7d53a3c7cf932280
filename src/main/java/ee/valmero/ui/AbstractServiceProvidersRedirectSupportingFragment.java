/*
 * Before opening the service-providers screen, refreshes the health-category cache for the user's
 * language when it is missing or more than five minutes old. After the refresh, it starts a
 * booking flow if none exists and calls the subclass's navigateToServiceProviders. Navigation
 * still happens after an empty result or a failed load. The single subscription field limits
 * loading to one request at a time and is disposed in onDestroy.
 */
package ee.valmero.ui;

import android.util.Log;
import android.view.View;

import ee.valmero.model.BusinessField;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbstractServiceProvidersRedirectSupportingFragment extends AbstractBaseFragment {
    public final static String TAG = AbstractServiceProvidersRedirectSupportingFragment.class.getSimpleName();
    /**
     * 5 × 60 × 1000 milliseconds.
     */
    private static final int FIVE_MINUTES_IN_MILLIS = 300000;

    /**
     * Non-null while a load runs. It is disposed in onDestroy if still active.
     */
    private DisposableObserver<?> subscription;

    protected abstract void navigateToServiceProviders(View view);

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    protected void loadCategoriesAndRedirectToServiceProviders(View view) {
        // Any earlier booking request is cleared before the flow starts.
        getBookingController().setBookingRequest(null);

        String lang = getUserSession().getUser().getDeviceLanguage();
        Date lastUpdated = getBusinessServiceController().getCategoriesUpdated(lang);

        // A null timestamp means no categories are cached for this language yet.
        if (lastUpdated == null) {
            loadBusinessFieldsOverNetwork(view);
        } else {
            Calendar calendar = Calendar.getInstance();

            // Cached 6 minutes ago gives 360000 > 300000, so categories are reloaded. Cached 4
            // minutes ago navigates at once.
            if (calendar.getTimeInMillis() - lastUpdated.getTime() > FIVE_MINUTES_IN_MILLIS) {
                loadBusinessFieldsOverNetwork(view);
            } else {
                startBooking(view);
            }
        }
    }

    private void loadBusinessFieldsOverNetwork(View view) {
        // A second call while a load is active is ignored, so repeated taps do not start another
        // request.
        if (subscription != null && !subscription.isDisposed()) return;
        subscription = getBusinessServiceController().findHealthCategories(
                true,
                true,
                true,
                getUserSession().getUser().getDeviceLanguage(),
                getUserSession().getUser().getOrigin()
        ).subscribeWith(new DisposeOnCompleteObserver<List<BusinessField>>() {
            @Override
            public void onNext(List<BusinessField> list) {
                // An empty or null result is not cached, but navigation still happens.
                if (list != null && !list.isEmpty()) {
                    getBusinessServiceController().putCachedCategories(getUserSession().getUser().getDeviceLanguage(), list);

                    startBooking(view);
                } else {
                    startBooking(view);
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                Log.e(TAG, "Failed loading business fields", t);

                // A failed load still continues to the service-providers screen.
                startBooking(view);
            }
        });
    }

    private void startBooking(View view) {
        // An existing booking is kept, and a new flow starts only when none exists.
        if (getBookingController().getBooking() == null)
            getBookingController().startBookingFlow();

        navigateToServiceProviders(view);
    }
}
