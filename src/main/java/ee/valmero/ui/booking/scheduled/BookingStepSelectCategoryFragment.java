/*
 * Shows the business category list for this booking step and starts a booking flow if none exists.
 * Categories come from the controller's per-language cache when it was updated less than five
 * minutes ago, and from a network request otherwise. Either way the list is filtered and handed to
 * a new adapter. The progress bar, empty view and list are toggled so only one shows at a time,
 * and the network subscription is disposed in onDestroy.
 */
package ee.valmero.ui.booking.scheduled;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.BusinessField;
import ee.valmero.ui.adapters.BusinessCategoryAdapter;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BookingStepSelectCategoryFragment extends BaseBookingStepFragment {

    public final static String TAG = BookingStepSelectCategoryFragment.class.getSimpleName();

    /**
     * 300000 ms, the cache age limit used by loadCategories.
     */
    private static final int FIVE_MINUTES_IN_MILLIS = 5 * 60 * 1000;

    private CustomRecyclerView recyclerView;
    private BusinessCategoryAdapter listAdapter;
    private ImageView emptyImage;
    private TextView emptyText;
    private View progressBar, separator;
    /**
     * In-flight network request; loadBusinessFields also uses it to avoid starting a second
     * request.
     */
    private DisposableObserver<?> subscription;

    public BookingStepSelectCategoryFragment() {
    }

    public static BookingStepSelectCategoryFragment newInstance() {
        return new BookingStepSelectCategoryFragment();
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_booking_step_select_category, container, false);
        recyclerView = root.findViewById(R.id.categories);
        recyclerView.setHasFixedSize(true);
        emptyImage = root.findViewById(R.id.noContentImage);
        emptyText = root.findViewById(R.id.noContentText);
        progressBar = root.findViewById(R.id.progress);
        separator = root.findViewById(R.id.separator);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Swipes act only while the adapter is in its detailed view. When the adapter reports a
        // scroll to the bottom or top, the list is nudged by 10 pixels in that direction.
        recyclerView.setSwipeController(new CustomRecyclerView.SwipeController() {

            @Override
            public boolean isSwipeEnabled() {
                return listAdapter.isInDetailedView();
            }

            @Override
            public void onSwipeDown() {
                if (listAdapter.scrollToBottom()) {
                    recyclerView.scrollBy(0, 10);
                }
            }

            @Override
            public void onSwipeUp() {
                if (listAdapter.scrollToTop()) {
                    recyclerView.scrollBy(0, -10);
                }
            }
        });
        // A new booking is started only when none exists, so returning to this step keeps the
        // booking already in progress.
        if (getBookingController().getBooking() == null) {
            getBookingController().startBookingFlow();
        }
        loadBusinessFields();
        return root;
    }

    private void loadBusinessFields() {
        // Already fetching data
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }
        // Everything except the progress bar is hidden before loading. The cached path replaces it
        // at once, and the network path replaces it on response or error.
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loadCategories();
    }

    private void loadCategories() {
        String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        Date categoriesUpdated = getBusinessServiceController().getCategoriesUpdated(deviceLanguage);
        // Example: a last update 4 minutes ago gives 240000 ms, which is not over 300000, so the
        // cache is used. At 6 minutes, 360000 ms triggers a network fetch. With no timestamp at
        // all, the network is also used.
        if (categoriesUpdated != null) {
            boolean moreThanFiveMinFromLatestFetch =
                    Calendar.getInstance().getTimeInMillis() - categoriesUpdated.getTime() > FIVE_MINUTES_IN_MILLIS;
            if (moreThanFiveMinFromLatestFetch) {
                loadBusinessFieldsOverNetwork();
            } else {
                // Unlike the network path, the cached list skips the empty check, so an empty
                // cached list is rendered as an empty list instead of the empty view.
                List<BusinessField> cachedCategories = getBusinessServiceController().getCachedCategories(deviceLanguage);
                filterAndRenderBusinessFields(cachedCategories);
            }
        } else {
            loadBusinessFieldsOverNetwork();
        }
    }

    private void loadBusinessFieldsOverNetwork() {
        subscription = getBusinessServiceController().findHealthCategories(true,
                true, true, getUserSession().getUser().getDeviceLanguage(), getUserSession().getUser().getOrigin())
                .subscribeWith(new DisposeOnCompleteObserver<List<BusinessField>>() {
                    @Override
                    public void onNext(List<BusinessField> businessFields) {
                        // A null or empty response shows the empty view instead of an empty list.
                        if (businessFields == null || businessFields.isEmpty()) {
                            showEmptyView();
                        } else {
                            filterAndRenderBusinessFields(businessFields);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Failed loading business fields", e);
                        showEmptyView();
                    }
                });
    }

    private void filterAndRenderBusinessFields(List<BusinessField> businessFields) {
        // The list is written back to the per-language cache on every render, including when it
        // has just come from that cache.
        getBusinessServiceController().putCachedCategories(getUserSession().getUser().getDeviceLanguage(), businessFields);
        List<BusinessField> filterBusinessFields = new ArrayList<>();
        for (int i = 0; i < businessFields.size(); i++) {
            BusinessField businessField = businessFields.get(i);
            // Do not store animation state
            if (businessField.getAnimationStateHolder() != null) {
                businessField.setAnimationStateHolder(null);
            }
            // A field is kept in two cases: it has a further subcategory and groupByParent is null
            // or false, or it has no further subcategory and groupByParent is true. The other
            // combinations are dropped, for example a further subcategory with groupByParent true.
            if (businessField.getFurtherSubcategory() != null
                    && (businessField.getGroupByParent() == null || !businessField.getGroupByParent())) {
                filterBusinessFields.add(businessField);
            } else if (businessField.getFurtherSubcategory() == null && businessField.getGroupByParent() != null && businessField.getGroupByParent()) {
                filterBusinessFields.add(businessField);
            }
        }
        renderBusinessFields(filterBusinessFields);
    }

    private void renderBusinessFields(List<BusinessField> slimBusinessFields) {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        separator.setVisibility(View.VISIBLE);

        // A new adapter is built on every render and is given the separator view along with the
        // filtered list.
        listAdapter = new BusinessCategoryAdapter(this, slimBusinessFields, separator);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used for both empty and failed network responses, so the user sees the same view in either
     * case.
     */
    private void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getStepNumber() {
        return 1;
    }
}
