/*
 * Shows the signed-in user's bookings in a three-tab list, where the chosen tab is stored as a
 * booking status on the booking controller and decides which request is sent. Each load runs
 * selectTab → loadTabData → loadBookings → loadData, and the emitted list is drawn by
 * renderBookings, which either rebuilds the list adapter or appends another page to it. The
 * history tab is paged: a scroll listener sets the shared loading flag, adds a placeholder row and
 * requests the next page, and renderBookings removes that placeholder and clears the flag. On the
 * confirmed tab a second request fetches presence for the other party of each booking and redraws
 * the rows with it. Event-bus messages about new or cancelled bookings trigger reloads while the
 * fragment is resumed and visible, and onDestroy disposes every pending request.
 */
package ee.valmero.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbefen.avtest.CallTestActivity;
import com.squareup.otto.Subscribe;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.ContactPresence;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.enums.BookingStatus;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.ui.adapters.BookingsAdapter;
import ee.valmero.ui.adapters.BookingsPatientAdapter;
import ee.valmero.ui.adapters.PagedAdapter;
import ee.valmero.ui.adapters.ScrollLockRecyclerViewAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BookingListFragment extends AbstractServiceProvidersRedirectSupportingFragment {

    private static final String TAG = "BookingListFragment";

    public static BookingListFragment newInstance() {
        return new BookingListFragment();
    }

    /**
     * Handed only to the patient adapter; the provider adapter does not receive it.
     */
    private View viewForRevealAnimation;

    private CustomRecyclerView recyclerView;

    private ImageView emptyImage;
    private TextView emptyText;
    private View progressBar;

    /**
     * Number of children of bookingTabs walked by the tab loops: index 0 is the confirmed tab, 1
     * the paid tab and 2 the history list ordered by start.
     */
    private final static int TAB_COUNT = 3;

    private LinearLayout bookingTabs;
    private TextView filterLabel;

    /**
     * Guard for paged loading: the scroll listener flips it from false to true before it requests
     * a page, and renderBookings or resetPaging set it back to false. The scroll listener also
     * synchronizes on this object.
     */
    public final AtomicBoolean loading = new AtomicBoolean(true);

    /**
     * Scroll bookkeeping filled by the scroll listener and zeroed by resetPaging; previousTotal
     * records the item count seen while a page load was running.
     */
    private long firstVisibleItem = 0;

    private long visibleItemCount = 0;
    private long totalItemCount = 0;
    private long previousTotal = 0;
    private LinearLayoutManager layoutManager;

    /**
     * Index of the tab last chosen through selectTab and passed to the provider adapter; it is
     * assigned only after the tab's data request has been started.
     */
    private long activeTab = 0;

    /**
     * Sort key sent with getBookings: null on tabs 0 and 1, start on tab 2.
     */
    private String orderBy = null;

    private ScrollLockRecyclerViewAdapter listAdapter;

    /**
     * Non-null only while the FINISHED history query is in use; it tells renderBookings to append
     * pages and lets the scroll listener request more.
     */
    private DataSourcePaging paging;

    /**
     * One handle per kind of request, so each can be checked for a running request and disposed in
     * onDestroy.
     */
    private DisposableObserver<?> bookingSubscription;
    private DisposableObserver<?> userStatusSubscription;
    public DisposableObserver<?> bookAgainSubscription;
    private DisposableObserver<?> cancelSubscription;
    private DisposableObserver<?> delaySubscription;

    /**
     * Last list drawn as a whole (a first page or an unpaged result); loadData(false) shows it
     * again when the view is rebuilt.
     */
    private List<Booking> bookings;


    private List<ContactPresence> userStatuses;


    private ImageView filterButton;
    private TextView resetFilterButton;
    private TagFlowLayout searchFilters;

    /**
     * True until a request returns a non-empty list or the empty-paid-tab fallback runs; while
     * true, loadBookings starts a request even if one is running and loadTabData leaves earlier
     * requests alive.
     */
    private boolean firstLoad = true;


    /**
     * Registers for bus events and forces a fresh first-page load of the current tab each time the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        resetPaging(true);

        loadBookings(true);
    }

    /**
     * Stops bus delivery, then clears the paging state and starts another load for the current
     * tab.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
        resetPaging(true);

        loadBookings(true);
    }

    /**
     * Each of the five request handles is disposed only if it exists and is still active, so their
     * callbacks stop touching this fragment's views.
     */
    @Override
    public void onDestroy() {
        if (cancelSubscription != null && !cancelSubscription.isDisposed()) {
            cancelSubscription.dispose();
        }
        if (delaySubscription != null && !delaySubscription.isDisposed()) {
            delaySubscription.dispose();
        }
        if (bookingSubscription != null && !bookingSubscription.isDisposed()) {
            bookingSubscription.dispose();
        }
        if (userStatusSubscription != null && !userStatusSubscription.isDisposed()) {
            userStatusSubscription.dispose();
        }

        if (bookAgainSubscription != null && !bookAgainSubscription.isDisposed()) {
            bookAgainSubscription.dispose();
        }

        super.onDestroy();
    }


    /**
     * Clears the service-provider filters on the booking controller before navigating, and passes
     * USED_SERVICES as serviceLookupQuery to the next screen.
     */
    @Override
    protected void navigateToServiceProviders(View view) {
        getBookingController().resetBookingSelectServiceProvidersFilters();

        Bundle args = new Bundle();
        args.putString("serviceLookupQuery", "USED_SERVICES");

        Navigation.findNavController(view).navigate(R.id.action_bookingListFragment_to_bookingStepSelectServiceProviderFragment, args);
    }

    /**
     * Views are bound first because bindTabListener already starts the first request, which
     * toggles the list, empty views and progress bar; the layout manager and scroll handling are
     * configured afterwards.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking_list, container, false);

        viewForRevealAnimation = rootView.findViewById(R.id.viewForRevealAnimation);

        recyclerView = rootView.findViewById(R.id.bookings);

        emptyImage = rootView.findViewById(R.id.noContentImage);
        emptyText = rootView.findViewById(R.id.noContentText);

        progressBar = rootView.findViewById(R.id.progress);


        filterButton = rootView.findViewById(R.id.filterButton);
        resetFilterButton = rootView.findViewById(R.id.resetFilterButton);
        filterLabel = rootView.findViewById(R.id.filterLabel);
        searchFilters = rootView.findViewById(R.id.searchFilters);



        // Opens the filter screen; the chosen filters are read back from the booking controller
        // when this view is built again.
        filterButton.setOnClickListener((v) -> {
            Navigation.findNavController(requireView()).navigate(R.id.action_bookingListFragment_to_bookingFilterFragment);
        });
        // Clears the four controller filters, reloads from the first page, redraws the now empty
        // tag row and removes the stored spinnerSelection value from the MyPrefs preferences;
        // apply writes it in the background.
        resetFilterButton.setOnClickListener((v) -> {
            resetFilterTags();

            resetPaging(true);
            loadBookings(true);

            renderSearchFilter(inflater, rootView);


            Context context = getContext();
            if (context != null) {

                SharedPreferences sharedPref = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove("spinnerSelection");


                editor.apply();
            }
        });

        // A non-empty list kept from an earlier view means the starting tab is drawn from memory
        // (load false) instead of sending a request.
        boolean bookingsEmpty = bookings == null || bookings.size() == 0;

        View followUp = rootView.findViewById(R.id.followUp);
        // Only users who are not business service providers get the follow-up action, which loads
        // categories and then opens the service provider list; for providers it is hidden.
        if (!isUserBusinessServiceProvider(getUserSession())) {
            followUp.setOnClickListener((view) -> {
                loadCategoriesAndRedirectToServiceProviders(rootView);
            });
        } else {
            followUp.setVisibility(View.GONE);
        }


        bindReloadButton(rootView);
        bindAvTestButton(rootView);
        // bindTabListener selects the starting tab, so the first load starts here, before the
        // recycler view has its layout manager.
        bindTabListener(rootView, bookingsEmpty);

        renderSearchFilter(inflater, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Installs the swipe controller and the scroll listener that drives paging.
        configureRecyclerView();

        return rootView;
    }

    /**
     * Otto delivers UserActionEvent here only between registerEventBus in onResume and
     * unregisterEventBus in onPause, and events are ignored unless the fragment is visible.
     */
    @Subscribe
    public void consumeBusEvents(UserActionEvent event) {
        if (this.isVisible()) {
            if (event.getActionEventType() == UserActionEvent.UserActionEventType.NEW_BOOKING) {

                // Reload the list after a 3 second delay
                delaySubscription = Observable.just(event)
                        .delay(3000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposeOnCompleteObserver<UserActionEvent>() {
                    @Override
                    public void onComplete() {

                        // If the paid tab is already selected only its data is reloaded; otherwise
                        // selectTab also restyles the tabs and clears paging before loading tab 1.
                        if (getBookingController().getSelectedBookingListStatus() == BookingStatus.PAYED) {
                            loadTabData(1, true);
                        } else {
                            selectTab(1, true);
                        }

                    }
                });
            } else if (event.getActionEventType() == UserActionEvent.UserActionEventType.BOOKING_CANCEL) {
                // The event data must be the booking id as a Long; the Booking passed to decline
                // carries only that id.
                Long bookingId = (Long) event.getData();
                if (bookingId != null) {
                    Booking booking = new Booking(bookingId);
                    cancelSubscription = getBookingController().decline(booking).subscribeWith(new DisposeOnCompleteObserver<Booking>() {
                        @Override
                        public void onNext(@NonNull Booking booking) {
                            Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();

                            // Reloads without resetting paging; if a request is still running this
                            // reload is skipped unless firstLoad is still true.
                            loadBookings(true);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            super.onError(e);
                            Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reload button restarts the current tab from its first page.
     */
    private void bindReloadButton(View view) {
        view.findViewById(R.id.reloadBookings).setOnClickListener((reloadView) -> {

            resetPaging(true);
            loadBookings(true);
        });
    }

    /**
     * Opens CallTestActivity from the hosting activity with a fixed string argument.
     */
    private void bindAvTestButton(View view) {
        view.findViewById(R.id.avTest).setOnClickListener((openAvTestView) -> {
            CallTestActivity.startActivity(this.requireActivity(), "clinic.example");

        });
    }

    /**
     * Order matters: the tab is styled, paging is cleared only when load is true, data is
     * requested, and only then is activeTab updated, so an adapter built synchronously during
     * loadTabData (the load false path) still receives the previous index.
     */
    private void selectTab(int tabId, boolean load) {
        renderActiveTab(tabId);
        resetPaging(load);
        loadTabData(tabId, load);
        activeTab = tabId;
    }

    /**
     * The chosen index gets the primary colour and a blue background, the others the accent colour
     * and white; index 0 uses the left-edge drawable, index 2 the right-edge one, the rest the
     * middle one. Example: activeTab 1 gives tab 1 tab_blue_middle and tabs 0 and 2 tab_white_left
     * and tab_white_right.
     */
    private void renderActiveTab(int activeTab) {
        for (int i = 0; i < TAB_COUNT; i++) {
            TextView tabView = (TextView) bookingTabs.getChildAt(i);


            if (i == activeTab) {
                tabView.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (i == 0) {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_blue_left));
                } else if (i == 2) {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_blue_right));
                } else {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_blue_middle));
                }

            } else {
                tabView.setTextColor(getResources().getColor(R.color.colorAccent));
                if (i == 0) {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_white_left));
                } else if (i == 2) {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_white_right));
                } else {
                    tabView.setBackground(getResources().getDrawable(R.drawable.tab_white_middle));
                }
            }
        }
    }

    /**
     * With load false nothing is cleared, so a cached list and adapter stay in place; with true,
     * dropping paging and the adapter makes the next result start a fresh list at position 0.
     */
    private void resetPaging(boolean load) {
        if (load) {
            paging = null;
            loading.set(false);
            firstVisibleItem = 0;
            visibleItemCount = 0;
            totalItemCount = 0;
            previousTotal = 0;
            listAdapter = null;
        }
    }

    /**
     * For non-provider users tab 1 is hidden and a stored PAYED status becomes CONFIRMED, so the
     * hidden tab is not chosen at start. The start tab follows the stored status: CONFIRMED gives
     * 0, PAYED gives 1, anything else, null included, gives 2.
     */
    private void bindTabListener(View parent, boolean load) {
        bookingTabs = parent.findViewById(R.id.bookingTabs);
        if (!isUserBusinessServiceProvider(getUserSession())) {
            bookingTabs.getChildAt(1).setVisibility(View.GONE);
            if (getBookingController().getSelectedBookingListStatus() == BookingStatus.PAYED) {
                getBookingController().setSelectedBookingListStatus(BookingStatus.CONFIRMED);
            }
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            TextView tabView = (TextView) bookingTabs.getChildAt(i);

            // Copied into a final local so each click lambda keeps its own index.
            final int tabId = i;
            tabView.setOnClickListener((selectView) -> {
                selectTab(tabId, true);
            });
        }

        if (getBookingController().getSelectedBookingListStatus() == BookingStatus.CONFIRMED) {
            selectTab(0, load);
        } else if (getBookingController().getSelectedBookingListStatus() == BookingStatus.PAYED) {
            selectTab(1, load);
        } else {
            selectTab(2, load);
        }

    }

    private void loadTabData(int tabId, boolean load) {
        // Earlier requests are cancelled only after the first successful load; before that they
        // are left running.
        if (!firstLoad && bookingSubscription != null && !bookingSubscription.isDisposed()) {
            bookingSubscription.dispose();
        }
        if (!firstLoad && userStatusSubscription != null && !userStatusSubscription.isDisposed()) {
            userStatusSubscription.dispose();
        }


        // Status tabs have no sort key and no filter controls, and filters set earlier are cleared
        // so they do not carry into the next history query.
        if (tabId == 0) {
            getBookingController().setSelectedBookingListStatus(BookingStatus.CONFIRMED);
            orderBy = null;
            filterLabel.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            resetFilterButton.setVisibility(View.GONE);
            searchFilters.setVisibility(View.GONE);

            resetFilterTags();

        } else if (tabId == 1) {
            getBookingController().setSelectedBookingListStatus(BookingStatus.PAYED);
            orderBy = null;
            filterLabel.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
            resetFilterButton.setVisibility(View.GONE);
            searchFilters.setVisibility(View.GONE);

            resetFilterTags();

        } else if (tabId == 2) {
            // A null status marks the history tab, which loadData turns into the FINISHED query
            // ordered by start; only providers see the filter controls, and for other users any
            // filters are cleared.
            getBookingController().setSelectedBookingListStatus(null);
            orderBy = "start";
            if (isUserBusinessServiceProvider(getUserSession())) {
                filterLabel.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                resetFilterButton.setVisibility(View.VISIBLE);
                searchFilters.setVisibility(View.VISIBLE);
            } else {
                filterLabel.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                resetFilterButton.setVisibility(View.GONE);
                searchFilters.setVisibility(View.GONE);

                resetFilterTags();
            }
        }

        loadBookings(load);
    }

    private void loadBookings(boolean load) {
        // Skips a new request while one is still in flight. The very first load always proceeds,
        // replacing any request that is still in flight.
        if (firstLoad || (bookingSubscription == null || bookingSubscription.isDisposed())) {
            if (bookingSubscription != null && !bookingSubscription.isDisposed()) {
                bookingSubscription.dispose();
            }

            // The list and empty state stay hidden behind the progress bar until loadData or its
            // callbacks choose what to show.
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadData(load);
        }
    }

    /**
     * Clears the name, status and date filters on the controller; the tag row changes only when
     * renderSearchFilter runs again.
     */
    private void resetFilterTags() {
        getBookingController().setNameFilter(null);
        getBookingController().setStatusFilter(null);
        getBookingController().setStartDateFilter(null);
        getBookingController().setEndDateFilter(null);
    }

    /**
     * With load false no request is made and the cached list is shown directly, without touching
     * paging.
     */
    private void loadData(boolean load) {
        if (!load) {
            progressBar.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            initDataAdapter(this.bookings);
            return;
        }
        Observable<List<Booking>> observable = null;
        // Providers, and any user on the history tab, go through getBookings; other users on a
        // status tab get active bookings, unpaged.
        if (isUserBusinessServiceProvider(getUserSession()) || getBookingController().getSelectedBookingListStatus() == null) {
            // A null status, that is the history tab, is treated as FINISHED.
            String statusFilterValue = "FINISHED";
            if (getBookingController().getSelectedBookingListStatus() != null) {
                statusFilterValue = getBookingController().getSelectedBookingListStatus().name();
            }


            // Only the FINISHED query is paged and filtered; paging is created once here and keeps
            // its position across later page requests until resetPaging drops it.
            if ("FINISHED".equals(statusFilterValue)) {
                if (paging == null) {
                    paging = new DataSourcePaging(1);
                }


                String nameFilterValue = null;
                if (getBookingController().getNameFilter() != null) {
                    nameFilterValue = getBookingController().getNameFilter();
                }

                // A status chosen in the filter replaces FINISHED, so the tag row's status is what
                // gets sent.
                String statusFilterVal = "FINISHED";
                if (getBookingController().getStatusFilter() != null) {
                    statusFilterVal = getBookingController().getStatusFilter();
                }

                String startDateFilterVal = null;
                if (getBookingController().getStartDateFilter() != null) {
                    startDateFilterVal = getBookingController().getStartDateFilter();
                }

                String endDateFilterVal = null;
                if (getBookingController().getEndDateFilter() != null) {
                    endDateFilterVal = getBookingController().getEndDateFilter();
                }

                // Filter dates are kept as dd.MM.yyyy and sent as yyyyMMdd, the same digits
                // reordered to year, month, day without dots.
                DateFormat apiDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                DateFormat inputDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

                if (startDateFilterVal != null && !startDateFilterVal.isEmpty()) {
                    try {
                        // A string that does not match the input pattern leaves this method as a
                        // RuntimeException wrapping the ParseException.
                        Date date = inputDateFormat.parse(startDateFilterVal);
                        if (date != null) {
                            startDateFilterVal = apiDateFormat.format(date);
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (endDateFilterVal != null && !endDateFilterVal.isEmpty()) {
                    try {
                        Date date = inputDateFormat.parse(endDateFilterVal);
                        if (date != null) {
                            endDateFilterVal = apiDateFormat.format(date);
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }

                // Requests one page from the paging start position with the paging page size, plus
                // the converted filters.
                observable = getBookingController().getBookings(statusFilterVal, orderBy, paging.getCurrentStartPos(), paging.getPageSize(), startDateFilterVal, endDateFilterVal, nameFilterValue);
            } else {
                // Unpaged status query: paging is dropped so renderBookings replaces the whole
                // list.
                paging = null;

                observable = getBookingController().getBookings(statusFilterValue, orderBy, null, null, null, null, null);
            }
        } else {
            paging = null;

            observable = getBookingController().getActiveBookings(false, null);
        }


        // The handle is kept so loadBookings and loadTabData can tell whether a request is still
        // running.
        bookingSubscription = observable.subscribeWith(new DisposeOnCompleteObserver<List<Booking>>() {
            @Override
            public void onNext(@NonNull List<Booking> bookings) {
                // A non-empty result ends the first-load state; on the confirmed tab presence is
                // also fetched, so the list is drawn now and again when presence arrives.
                if (bookings != null && bookings.size() > 0) {

                    firstLoad = false;
                    renderBookings(bookings);

                    if (getBookingController().getSelectedBookingListStatus() == BookingStatus.CONFIRMED) {
                        loadUserStatusesAndRenderBookings(bookings);
                    }
                } else {
                    // An empty paid tab on the first load switches once to the confirmed tab;
                    // later empty results show the empty view.
                    if (firstLoad && getBookingController().getSelectedBookingListStatus() == BookingStatus.PAYED) {
                        firstLoad = false;
                        selectTab(0, true);
                    } else {

                        showEmptyView();
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Failures are logged and shown as the empty view; firstLoad is left unchanged.
                super.onError(e);
                Log.e(TAG, "Failed loading bookings", e);

                showEmptyView();
            }

        });
    }

    /**
     * Returns at once while an earlier presence request is active, so these bookings are not
     * redrawn with presence. Without a phone number on the session the bookings are drawn without
     * presence.
     */
    private void loadUserStatusesAndRenderBookings(List<Booking> bookings) {
        if (userStatusSubscription != null && !userStatusSubscription.isDisposed()) {
            return;
        }
        final String phoneNumber = getPhoneNumber();
        if (phoneNumber != null) {
            // Only reached with a non-empty list, which the trailing-comma trim in
            // getBookingUserIds needs.
            userStatusSubscription = getSignalingController().getUserPresence(phoneNumber, getBookingUserIds(bookings)).subscribeWith(new DisposeOnCompleteObserver<List<ContactPresence>>() {
                @Override
                public void onNext(@NonNull List<ContactPresence> userPresence) {
                    if (userPresence != null && userPresence.size() > 0) {

                        userStatuses = userPresence;
                        Log.d(TAG, "Bookings user statuses found: " + userPresence.size());
                        boolean sp = isUserBusinessServiceProvider(getUserSession());
                        // Each presence entry is matched by remote id against every booking:
                        // providers check the booking's user, other users the user of the booked
                        // service. Example: 3 entries and 10 bookings give 30 comparisons, and
                        // each match sets that presence on the user object.
                        for (ContactPresence cp : userStatuses) {
                            for (Booking booking : bookings) {

                                if (sp) {
                                    if (booking.getUser().getId().equals(cp.getRemoteId())) {
                                        booking.getUser().setPresence(cp);
                                    }
                                } else {
                                    if (booking.getService().getUser().getId().equals(cp.getRemoteId())) {
                                        booking.getService().getUser().setPresence(cp);
                                    }
                                }
                            }
                        }
                    }

                    // Drawn whether or not any presence matched.
                    renderBookings(bookings);

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Failed loading statuses", e);

                    renderBookings(bookings);
                }
            });
        } else {

            renderBookings(bookings);
        }
    }

    /**
     * Null when there is no session or the session has no user.
     */
    private String getPhoneNumber() {
        String phoneNumber = null;
        if (getUserSession() != null && getUserSession().getUser() != null) {
            phoneNumber = getUserSession().getUser().getPhoneNumber();
        }
        return phoneNumber;
    }

    /**
     * Collects the distinct ids of the other party and joins them with commas. Example: bookings
     * for users 7, 7 and 9 give the set {7, 9}, built as 7,9, in HashSet order, and the final
     * character, the trailing comma, is cut. An empty list would make the substring end -1 and
     * throw.
     */
    private String getBookingUserIds(List<Booking> bookings) {
        final Set<Long> userIds = new HashSet<>();
        boolean sp = isUserBusinessServiceProvider(getUserSession());
        for (Booking booking : bookings) {
            if (sp) {
                userIds.add(booking.getUser().getId());
            } else {
                userIds.add(booking.getService().getUser().getId());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Long id : userIds) {
            sb.append(id).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Without paging the list and adapter are replaced. With paging, the first page creates the
     * adapter and stores the list, while a later page, recognised by a start position above 0,
     * drops the last row and appends the new rows to the adapter's data. Either way the position
     * advances by the rows received, and a page shorter than the page size sets the end flag: page
     * size 20 with 7 rows sets it.
     */
    private void renderBookings(List<Booking> bookings) {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        if (paging != null) {
            if (listAdapter == null) {
                // Only the first page after resetPaging finds no adapter.
                initDataAdapter(bookings);
            }
            if (paging.getCurrentStartPos() > 0) {
                paging.increaseCurrentStartPos(bookings.size());

                if (paging.getPageSize() > bookings.size()) {
                    paging.setCurrentEndReached(true);
                }

                if (listAdapter instanceof PagedAdapter) {
                    List<Booking> dataSet = ((PagedAdapter) listAdapter).getDataSet();
                    // The last row is the placeholder added by the scroll listener before this
                    // page was requested.
                    dataSet.remove(dataSet.size() - 1);
                    dataSet.addAll(bookings);

                    listAdapter.notifyDataSetChanged();

                }
            } else {

                this.bookings = bookings;
                paging.increaseCurrentStartPos(bookings.size());

                if (paging.getPageSize() > bookings.size()) {
                    paging.setCurrentEndReached(true);
                }
            }

            // Clearing the flag lets the scroll listener request the next page.
            loading.set(false);
        } else {
            this.bookings = bookings;
            initDataAdapter(bookings);
        }

    }

    /**
     * Providers get BookingsAdapter with the tab index; other users get BookingsPatientAdapter
     * with the reveal-animation view. Paged appends later work only when the adapter is also a
     * PagedAdapter.
     */
    private void initDataAdapter(List<Booking> bookings) {
        if (isUserBusinessServiceProvider(getUserSession())) {
            this.listAdapter = new BookingsAdapter(this, bookings, activeTab);

        } else {
            this.listAdapter = new BookingsPatientAdapter(this, bookings, viewForRevealAnimation);
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * Shown for empty results and for failed booking requests.
     */
    private void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }

    /**
     * Swipes are handled only while the adapter reports a detailed view; when the adapter's
     * scrollToBottom or scrollToTop returns true, the list is nudged 10 pixels in that direction.
     */
    private void configureRecyclerView() {
        recyclerView.setSwipeController(new CustomRecyclerView.SwipeController() {
            @Override
            public void onSwipeDown() {
                if (listAdapter != null) {
                    if (listAdapter.scrollToBottom()) {
                        recyclerView.scrollBy(0, 10);
                    }
                }
            }

            @Override
            public void onSwipeUp() {
                if (listAdapter != null) {
                    if (listAdapter.scrollToTop()) {
                        recyclerView.scrollBy(0, -10);
                    }
                }
            }

            @Override
            public boolean isSwipeEnabled() {
                return listAdapter != null && listAdapter.isInDetailedView();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Synchronizing on loading keeps each scroll callback's read of the counters and
                // flag in one block.
                synchronized (loading) {

                    // No paging (status tabs), a reached total end, or no connection stops paging
                    // here.
                    if (paging != null && !paging.isTotalEndReached() &&
                            !(isInternetRequired() && !getApplication().isOnline())) {
                        // Read the current scroll position and item counts
                        visibleItemCount = recyclerView.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        // While a page load runs, previousTotal follows the item count once it
                        // grows past it by more than one row, the placeholder.
                        if (loading.get()) {
                            if (totalItemCount - 1 > previousTotal) {
                                Log.d(TAG, "Set load to false: " + (totalItemCount - 1) + " " + previousTotal);

                                previousTotal = totalItemCount;
                            }
                        }
                        // Loads when the rows left below the viewport fit within the threshold and
                        // the list actually moved. Example: 30 items, 8 visible, first visible 19,
                        // threshold 5: 30 - 8 = 22 is at most 19 + 5 = 24, so a page is requested.
                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + paging.getVisibleThreshold())
                                && (dx != 0 || dy != 0)) {

                            // compareAndSet lets only one scroll event start a page until
                            // renderBookings or resetPaging clears the flag; an empty list never
                            // starts one.
                            if (totalItemCount > 0 && loading.compareAndSet(false, true)) {
                                Log.d(TAG, "Scrolling in ds: " + paging.getCurrentDataSource());
                                Log.d(TAG, "Scroll load started: " + totalItemCount + " " + visibleItemCount + " " + firstVisibleItem);
                                if (listAdapter != null && listAdapter instanceof PagedAdapter) {
                                    // The placeholder row is added in a posted runnable, after the
                                    // current scroll callback has returned.
                                    recyclerView.post(() -> {
                                        Booking pagingItem = new Booking();
                                        pagingItem.setLoadItem(true);
                                        List<Booking> dataSet = ((PagedAdapter) listAdapter).getDataSet();
                                        dataSet.add(pagingItem);
                                        // The placeholder is announced at its index, the last
                                        // position after adding.
                                        listAdapter.notifyItemInserted(dataSet.size() - 1);
                                    });
                                }

                                loadPagedData();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the pharmacy consent screen with the booking's id under bookingId.
     */
    public void redirectToPharmacy(View view, Booking booking) {
        Bundle args = new Bundle();
        args.putLong("bookingId", booking.getId());

        Navigation.findNavController(view).navigate(R.id.action_bookingListFragment_to_pharmacyRedirectConsentsFragment, args);
    }


    /**
     * A missing application object counts as online; offline, the request is skipped and only
     * logged, and the loading flag already set by the scroll listener stays true until
     * resetPaging.
     */
    private void loadPagedData() {
        if ((!isInternetRequired() || getApplication() == null || getApplication().isOnline())) {

            loadData(true);
        } else {
            Log.d(TAG, "Offline .. load data aborted: " + layoutManager.getItemCount());
        }
    }

    /**
     * Returns true, so paging always checks connectivity.
     */
    private boolean isInternetRequired() {
        return true;
    }


    /**
     * Builds one tag per non-empty filter in the order name, status, start date, end date, and
     * hides the row when there are none. Dates are shown as stored on the controller, not in the
     * request format, and the tag layout is disabled after its adapter is set.
     */
    private void renderSearchFilter(final LayoutInflater inflater, final View view) {
        String nameFilter = getBookingController().getNameFilter();
        String statusFilter = getBookingController().getStatusFilter();
        String startDateFilter = getBookingController().getStartDateFilter();
        String endDateFilter = getBookingController().getEndDateFilter();


        List<String> filters = new ArrayList<>();
        if (nameFilter != null && !nameFilter.isEmpty()) {
            filters.add(getString(R.string.booking_list_name_filter, nameFilter));
        }
        if (statusFilter != null && !statusFilter.isEmpty()) {
            filters.add(getString(R.string.booking_list_status_filter, getTranslatedStatus(statusFilter)));
        }
        if (startDateFilter != null && !startDateFilter.isEmpty()) {
            filters.add(getString(R.string.booking_list_start_date_filter, startDateFilter));
        }
        if (endDateFilter != null && !endDateFilter.isEmpty()) {
            filters.add(getString(R.string.booking_list_end_date_filter, endDateFilter));
        }

        TagFlowLayout searchFiltersLayout = view.findViewById(R.id.searchFilters);
        // In onCreateView this runs after bindTabListener, so this visibility replaces the one
        // loadTabData set.
        searchFiltersLayout.setVisibility(filters.size() > 0 ? View.VISIBLE : View.GONE);

        searchFiltersLayout.setAdapter(new TagAdapter<String>(filters) {
            @Override
            public View getView(FlowLayout parent, int position, String value) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_tag_text_view,
                        searchFiltersLayout, false);
                tv.setText(value);
                return tv;
            }

        });

        searchFiltersLayout.setEnabled(false);
    }

    /**
     * Maps the known status codes to labels; any other code yields an empty string, so its tag
     * shows an empty status text.
     */
    private String getTranslatedStatus(String statusFilter) {
        switch (statusFilter) {
            case "RESERVED":
                return getString(R.string.booking_status_reserved_label);

            case "CONFIRMED":
                return getString(R.string.booking_status_confirmed_label);

            case "DECLINED":
                return getString(R.string.booking_status_declined_label);

            case "COMPLETED":
                return getString(R.string.booking_status_completed_label);

            case "All_STATUSES":
                return getString(R.string.booking_status_all_label);

            default:
                return "";
        }
    }


}
