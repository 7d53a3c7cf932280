/*
 * Lists instant booking requests for a business user who is a service provider, filtered by the
 * subcategory of the user's service and by the user's origin. onCreateView wires the views and
 * either starts a load or shows the empty state. A load switches between a progress bar, the list
 * and an empty image and text pair, and ends with either the list or the empty pair visible. One
 * subscription field keeps loads from overlapping and is disposed in onDestroy. While resumed, the
 * fragment listens on the event bus, and both new-request events and the reload button trigger the
 * same load.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import ee.valmero.R;
import ee.valmero.model.BookingInstantRequest;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.ui.adapters.BookingInstantRequestsAdapter;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;

public class BookingInstantRequestListFragment extends AbstractBaseFragment {

    private static final String TAG = "BookingInstantRequestListFragment";

    private RecyclerView recyclerView;
    private View progressBar;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * Holds the running or last load; while it is not disposed, further loads are skipped.
     */
    private DisposableObserver<?> subscription;

    public static BookingInstantRequestListFragment newInstance() {
        return new BookingInstantRequestListFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onDestroy() {
        // Disposes an unfinished load so its callbacks stop reaching the views once the fragment
        // is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booking_instant_request_list, container, false);

        recyclerView = view.findViewById(R.id.bookingInstantRequests);
        recyclerView.setHasFixedSize(true);

        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        bindReloadButton(view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // isBusinessUser runs first and null-checks the session and user, which isServiceProvider
        // relies on because it dereferences them unchecked. Users who fail either test see the
        // empty view and no request is made.
        if (isBusinessUser() && isServiceProvider()) {
            loadBookingInstantRequests();
        } else {
            showEmptyView();
        }

        return view;
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }

    @Subscribe
    public void consumeBusEvents(UserActionEvent event) {
        if (!isVisible()) {
            return;
        }
        if (event.getActionEventType() == UserActionEvent.UserActionEventType.NEW_BOOKING_INSTANT_REQUEST) {
            loadBookingInstantRequests();
        }
    }

    private void bindReloadButton(View view) {
        view.findViewById(R.id.reloadRequests).setOnClickListener(v -> loadBookingInstantRequests());
    }

    private boolean isServiceProvider() {
        return getUserSession().getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER;
    }

    private boolean isBusinessUser() {
        return getUserSession() != null && getUserSession().getUser() != null &&
                getUserSession().getUser().getBusinessUser() != null && getUserSession().getUser().getBusinessUser();
    }

    private void loadBookingInstantRequests() {
        // Returns early while a previous subscription is still live, so the bus, the reload button
        // and onCreateView cannot start overlapping requests.
        if (subscription != null && !subscription.isDisposed()) {
            return;
        }
        // Hides all content and shows only the progress bar while the request runs.
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String serviceSubcategory = getSubcategory();
        // Without a service subcategory there is nothing to filter by, so no request is sent and
        // the empty view is shown. The origin, by contrast, may be null and is passed on anyway.
        if (serviceSubcategory != null) {
            subscription = getBookingInstantRequestController().
                    getRequests(serviceSubcategory, null, getOrigin())
                    .subscribeWith(new DisposeOnCompleteObserver<List<BookingInstantRequest>>() {
                        @Override
                        public void onNext(@NonNull List<BookingInstantRequest> bookingInstantRequests) {
                            // A null or empty list is treated the same as having no results.
                            if (bookingInstantRequests != null && bookingInstantRequests.size() > 0) {
                                Log.d(TAG, "Booking instant requests found: " + bookingInstantRequests.size());
                                renderBookingInstantRequests(bookingInstantRequests);
                            } else {
                                showEmptyView();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Errors are logged and then shown as the empty state, the same as
                            // when there are no requests.
                            super.onError(e);
                            Log.e(TAG, "Failed loading requests", e);
                            showEmptyView();
                        }
                    });
        } else {
            showEmptyView();
        }
    }

    /**
     * Returns the session user's origin, or null when the session, the user or the origin is
     * missing.
     */
    private String getOrigin() {
        return getUserSession() != null && getUserSession().getUser() != null
                && getUserSession().getUser().getOrigin() != null ? getUserSession().getUser().getOrigin() : null;
    }

    /**
     * Returns the subcategory of the user's service, or null when the session, the user or the
     * service is missing. The subcategory itself may still be null.
     */
    private String getSubcategory() {
        return getUserSession() != null && getUserSession().getUser() != null
                && getUserSession().getUser().getService() != null ?
                getUserSession().getUser().getService().getSubcategory() : null;
    }

    private void renderBookingInstantRequests(List<BookingInstantRequest> requests) {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // A new adapter is built on every successful load, replacing whatever list was shown
        // before.
        BookingInstantRequestsAdapter adapter =
                new BookingInstantRequestsAdapter(BookingInstantRequestListFragment.this, requests);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }
}
