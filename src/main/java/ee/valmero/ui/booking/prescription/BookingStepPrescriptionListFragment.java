/*
 * First step of the prescription booking flow, which makes sure a prescription booking request
 * exists and then loads the user's prescriptions through an RxJava request. A non-empty result is
 * cached on the booking controller and rendered as either the active or the full list, switched by
 * a toggle button without reloading. A 403 whose body names a missing consent sends the user to a
 * consent screen. Other failures and empty results show an empty view with a button back to
 * services. The single request subscription is kept in a field, disposed before any reload and
 * again in onDestroy.
 */
package ee.valmero.ui.booking.prescription;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;

import ee.valmero.R;
import ee.valmero.model.UserPrescription;
import ee.valmero.ui.adapters.ScrollLockRecyclerViewAdapter;
import ee.valmero.ui.adapters.UserPrescriptionAdapter;
import ee.valmero.ui.booking.BaseBookingStepFragment;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.AppUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.HttpException;

public class BookingStepPrescriptionListFragment extends BaseBookingStepFragment {

    public static final String TAG = "BookingStepPrescriptionListFragment";

    private ImageView emptyImage;
    private TextView emptyText;
    private View progressBar;
    private CustomRecyclerView recyclerView;
    /**
     * Replaced with a new UserPrescriptionAdapter on every render, so it always reflects the most
     * recent filter choice.
     */
    public ScrollLockRecyclerViewAdapter listAdapter;
    private TextView servicesButton;
    private TextView servicesButtonDescription;
    private TextView filterResultsButton;

    /**
     * Set true when a request starts and false in the first onNext or onError. If the offline
     * check returns early, it stays false.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * False selects active prescriptions and true selects all. It starts as false for every new
     * fragment instance.
     */
    private boolean showAll = false;

    /**
     * Handle to the in-flight prescription request; it lets a reload or onDestroy cancel it.
     */
    private DisposableObserver<?> prescriptionListSubscription;

    public static BookingStepPrescriptionListFragment newInstance() {
        return new BookingStepPrescriptionListFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Runs before inflation so the layout's strings resolve in the user's device language.
        // Unlike getOrigin(), it assumes the session and user are non-null.
        AppUtil.updateResources(getContext(), getUserSession().getUser().getDeviceLanguage());

        // Later steps call getPrescriptionRequest() without null checks, so a request is started
        // here when either level is missing.
        if (getBookingController().getBookingRequest() == null ||
                getBookingController().getBookingRequest().getPrescriptionRequest() == null) {
            getBookingController().startPrescriptionBookingInstantRequest(true);
        }

        final View view = inflater.inflate(
                R.layout.fragment_booking_step_prescription_list,
                container,
                false
        );

        servicesButtonDescription = view.findViewById(R.id.servicesButtonDescription);
        servicesButton = view.findViewById(R.id.servicesButton);
        filterResultsButton = view.findViewById(R.id.filterResultsButton);
        recyclerView = view.findViewById(R.id.prescriptionList);
        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // The button is bound before loading, but it is only made visible in onNext once a
        // non-empty list arrives.
        bindFilterButton();
        loadPrescriptions(view);

        return view;
    }

    /**
     * Cancels a pending request so its callbacks do not touch this fragment's views after it is
     * destroyed.
     */
    @Override public void onDestroy() {
        if ((prescriptionListSubscription != null) && (!prescriptionListSubscription.isDisposed()))
            prescriptionListSubscription.dispose();

        super.onDestroy();
    }

    private void bindFilterButton() {
        // The label names the other mode: while showing active items it offers "show all", and the
        // reverse.
        filterResultsButton.setText(showAll ? R.string.prescription_list_item_show_active : R.string.prescription_list_item_show_all);
        filterResultsButton.setOnClickListener(view -> {
            // Toggling only re-filters the lists already cached on the booking controller; no new
            // network request is made.
            if (showAll) {
                showAll = false;
                renderUserPrescriptions();
                filterResultsButton.setText(R.string.prescription_list_item_show_all);
            } else {
                showAll = true;
                renderUserPrescriptions();
                filterResultsButton.setText(R.string.prescription_list_item_show_active);
            }
        });
    }


    private void loadPrescriptions(View view) {
        // When offline, the method returns before subscribing, so the layout stays as inflated. A
        // null application does not block loading.
        if (getApplication() != null && !getApplication().isOnline()) return;
        // Disposing first keeps at most one request alive, so a stale response cannot overwrite a
        // newer one.
        if ((prescriptionListSubscription != null) && (!prescriptionListSubscription.isDisposed()))
            prescriptionListSubscription.dispose();

        loading.set(true);
        prescriptionListSubscription = getBookingInstantRequestController()
                .findUserPrescriptions(getOrigin())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new DisposeOnCompleteObserver<List<UserPrescription>>() {
                            @Override
                            public void onNext(List<UserPrescription> response) {
                                loading.set(false);
                                // The full response is cached first, and renderUserPrescriptions
                                // then picks its active or full subset. A null or empty response
                                // skips the cache and shows the empty view.
                                if (response != null && response.size() > 0) {
                                    filterResultsButton.setVisibility(View.VISIBLE);
                                    getBookingController().setUserPrescriptions(response);
                                    renderUserPrescriptions();
                                } else {
                                    showEmptyView();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loading.set(false);

                                // A missing consent comes back as 403 with the reason in the body
                                if (e instanceof HttpException) {
                                    try {
                                        HttpException exc = (HttpException) e;
                                        // The error body is read once as a string; an IOException
                                        // while reading is caught below and only logged.
                                        String bodyStr = Objects.requireNonNull(
                                                exc.response().errorBody()
                                        ).string();
                                        if (exc.code() == 403) {
                                            // The X-Road code contains
                                            // "CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA" as a
                                            // substring, so it must be tested first. Otherwise a
                                            // body with the X-Road code would match the second
                                            // test and open the local consents screen.
                                            if (bodyStr.contains("XROAD_CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA")) {
                                                Navigation.findNavController(view).navigate(R.id.action_bookingStepPrescriptionListFragment_to_xRoadConsentsServiceFragment);
                                            } else if (bodyStr.contains("CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA")) {
                                                Navigation.findNavController(view).navigate(R.id.action_bookingStepPrescriptionListFragment_to_xRoadLocalConsentsFragment);
                                            }
                                        }
                                    } catch (IOException ioEx) {
                                        Log.e(TAG, "Unable to process error code", e);
                                    }
                                }

                                // This runs on every error, including after a consent navigation,
                                // so the empty view is set up in all cases.
                                Log.e(TAG, "Failed finding drug", e);
                                showEmptyView();
                            }
                        }
                );
    }

    private void renderUserPrescriptions() {
        List<UserPrescription> prescriptions;

        if (showAll) {
            prescriptions = getBookingController().getAllUserPrescriptions();
        } else {
            prescriptions = getBookingController().getActiveUserPrescriptions();
        }

        // Example: if the cache holds 3 prescriptions and none are active, the active view gets an
        // empty list, so the image and text show and the list hides. Switching to "show all" then
        // displays all 3.
        final boolean hasContent = prescriptions != null && prescriptions.size() > 0;

        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(hasContent ? View.GONE : View.VISIBLE);
        // The adapter gets the fragment itself along with the selected list.
        listAdapter = new UserPrescriptionAdapter(this, prescriptions);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the user's origin, or null if the session, user or origin is missing; that null is
     * passed on to findUserPrescriptions.
     */
    private String getOrigin() {
        return (
                getUserSession() != null &&
                        getUserSession().getUser() != null &&
                        getUserSession().getUser().getOrigin() != null
        ) ?
                getUserSession().getUser().getOrigin() :
                null;
    }

    private void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        servicesButtonDescription.setVisibility(View.VISIBLE);
        servicesButton.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        // Pops the back stack to servicesFragment without removing that destination (inclusive is
        // false), leaving the booking flow.
        servicesButton.setOnClickListener(view ->
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).popBackStack(R.id.servicesFragment, false)
        );
    }

    @Override
    protected int getStepNumber() {
        // Position of this screen in the booking flow as reported to the base step fragment.
        return 1;
    }

}
