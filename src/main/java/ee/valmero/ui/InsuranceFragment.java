/*
 * Shows a two-tab screen, with insurance policies on tab 0 and claims on tab 1, in one
 * RecyclerView that loads page by page from the insurance controller through RxJava observers.
 * onCreateView wires the views and calls selectTab(0, true). selectTab resets paging and sends the
 * tab to loadInsurancePolicies or loadInsuranceClaims; these show the spinner and request a page,
 * and the observer either renders it or shows the no-content view. While the user scrolls, a
 * listener watches how close the end is, appends a loading placeholder to the adapter's data set
 * and asks for the next page; the render methods then swap that placeholder for the new items. The
 * shared loading flag, the two paging objects, listAdapter, currentTab and firstLoad tie these
 * paths together.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import ee.valmero.R;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.insurance.Claim;
import ee.valmero.model.insurance.Policy;
import ee.valmero.ui.adapters.InsuranceClaimAdapter;
import ee.valmero.ui.adapters.InsurancePolicyAdapter;
import ee.valmero.ui.adapters.PagedAdapter;
import ee.valmero.ui.adapters.ScrollLockRecyclerViewAdapter;
import ee.valmero.ui.components.CustomRecyclerView;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen that switches between policies and claims and pages each through its own DataSourcePaging
 * and subscription, while sharing one list, one adapter slot and one loading flag.
 */
public class InsuranceFragment extends AbstractBaseFragment {

    private static final String TAG = "InsuranceFragment";

    /**
     * Number of children of insuranceTabs that are read as TextViews by renderActiveTab and
     * bindTabListener; child index 0 is the policy tab and index 1 the claim tab.
     */
    private static final int TAB_COUNT = 2;
    /**
     * True while a page request is in flight. selectTab ignores taps while it is set, and the
     * scroll listener uses compareAndSet to start only one extra page at a time. Rendering,
     * showEmptyView and resetPaging(true) clear it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Null until a tab first loads with reload, and set back to null by resetPaging(true); the
     * scroll listener loads nothing more for a tab whose paging is null.
     */
    private DataSourcePaging insurancePolicyPaging;
    private DataSourcePaging insuranceClaimPaging;

    private LinearLayout insuranceTabs;
    private CustomRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    // Position of the first visible item in the list
    private long firstVisibleItem = 0;
    // Number of visible items in the list, and how many are already loaded
    private long visibleItemCount = 0, totalItemCount = 0, previousTotal = 0;

    /**
     * Holds whichever adapter, policy or claim, is bound right now. It is set to null on reset so
     * that the next first page builds a new adapter instead of being appended.
     */
    private ScrollLockRecyclerViewAdapter listAdapter;

    /**
     * Collects every rendered policy page, and is what loadInsurancePolicyData binds when the tab
     * is shown without reload.
     */
    private List<Policy> insurances = new ArrayList<>();

    private List<Claim> claims = new ArrayList<>();

    private View progressBar;
    private ImageView emptyImage;
    private TextView emptyText;

    private ImageView createClaim;

    /**
     * Keep the current requests so they can be disposed on reset and on destroy; once firstLoad is
     * false, a live one stops the matching load method from starting a second request.
     */
    private DisposableObserver<?> insurancePoliciesSubscription;
    private DisposableObserver<?> insuranceClaimsSubscription;

    /**
     * Stays true until the first page that goes to rendering arrives on either tab; until then the
     * load methods skip the in-flight check.
     */
    private boolean firstLoad = true;
    /**
     * 0 for policies, 1 for claims. It decides what the reload button fetches, whether the
     * create-claim button shows, and which paging the scroll listener uses.
     */
    private int currentTab = 0;

    public static InsuranceFragment newInstance() {
        return new InsuranceFragment();
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }

    /**
     * The event bus is registered only while the fragment is resumed, so consumeBusEvents gets
     * events only in the foreground.
     */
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

    /**
     * Disposes any request still running before the fragment goes away, so that a late page isn't
     * delivered to views that no longer exist.
     */
    @Override
    public void onDestroy() {
        if (insurancePoliciesSubscription != null && !insurancePoliciesSubscription.isDisposed()) {
            insurancePoliciesSubscription.dispose();
        }
        if (insuranceClaimsSubscription != null && !insuranceClaimsSubscription.isDisposed()) {
            insuranceClaimsSubscription.dispose();
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);

        recyclerView = view.findViewById(R.id.insurances);
        recyclerView.setHasFixedSize(true);

        createClaim = view.findViewById(R.id.createInsuranceClaim);
        emptyImage = view.findViewById(R.id.noContentImage);
        emptyText = view.findViewById(R.id.noContentText);
        progressBar = view.findViewById(R.id.progress);

        // Check if data is empty
        boolean noContent = insurances == null || insurances.size() == 0;

        // These bindings must run before selectTab, because renderActiveTab reads insuranceTabs
        // set by bindTabListener and updateButtonsVisibility reads createClaim.
        bindReloadButton(view);
        bindCreateInsuranceClaimButton(view);
        bindTabListener(view, noContent);

        // Kept in a field because the scroll listener reads the item count and first visible
        // position from it.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        configureRecyclerView();

        // Starts on the policy tab and fetches its first page; if loading is already set,
        // selectTab returns and nothing loads.
        selectTab(0, true);
        return view;
    }

    private void bindReloadButton(View view) {
        View reloadButton = view.findViewById(R.id.reloadInsurances);
        // Reset disposes both subscriptions and clears paging and the adapter, so the in-flight
        // guard in the load method lets the current tab fetch again from a new paging object.
        reloadButton.setOnClickListener(v -> {
            resetPaging(true);
            if (currentTab == 0) {
                loadInsurancePolicies(true);
            } else if (currentTab == 1) {
                loadInsuranceClaims(true);
            }
        });
    }

    private void bindCreateInsuranceClaimButton(View view) {
        ImageView createInsuranceClaimButton = view.findViewById(R.id.createInsuranceClaim);
        // Opens the first claim submission step with an empty argument Bundle and no navigation
        // options.
        createInsuranceClaimButton.setOnClickListener(v -> {
            Bundle model = new Bundle();
            Navigation.findNavController(view).navigate(
                    R.id.action_insuranceFragment_to_fragmentClaimSubmissionStep1,
                    model,
                    null);
        });
    }

    /**
     * Order matters: currentTab is set before updateButtonsVisibility reads it, and paging is
     * reset before loadTabData so that a reload builds new paging. With reload false, nothing is
     * reset and the cached list is bound again.
     */
    private void selectTab(int position, boolean reload) {
        if (loading.get()) {
            return;
        }
        currentTab = position;
        updateButtonsVisibility();
        renderActiveTab(position);
        resetPaging(reload);
        loadTabData(position, reload);
    }

    private void updateButtonsVisibility() {
        createClaim.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The selected tab gets the primary color and a blue drawable, every other tab the accent
     * color and a white one, with left or right shapes by index; for example position 1 gives tab
     * 0 white-left and tab 1 blue-right.
     */
    private void renderActiveTab(int position) {
        for (int i = 0; i < TAB_COUNT; i++) {
            TextView tab = (TextView) insuranceTabs.getChildAt(i);
            if (i == position) {
                tab.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (i == 0) {
                    tab.setBackground(getResources().getDrawable(R.drawable.tab_blue_left));
                } else {
                    tab.setBackground(getResources().getDrawable(R.drawable.tab_blue_right));
                }
                // Skips the unselected styling below for the active tab.
                continue;
            }
            tab.setTextColor(getResources().getColor(R.color.colorAccent));
            if (i == 0) {
                tab.setBackground(getResources().getDrawable(R.drawable.tab_white_left));
            } else {
                tab.setBackground(getResources().getDrawable(R.drawable.tab_white_right));
            }
        }
    }

    /**
     * Does nothing when reload is false. Otherwise it stops both requests, since RxJava dispose
     * may be called more than once, and zeroes the scroll counters.
     */
    private void resetPaging(boolean reload) {
        if (reload) {
            if (insurancePoliciesSubscription != null) {
                insurancePoliciesSubscription.dispose();
            }
            if (insuranceClaimsSubscription != null) {
                insuranceClaimsSubscription.dispose();
            }
            insurancePolicyPaging = null;
            insuranceClaimPaging = null;
            loading.set(false);
            firstVisibleItem = 0;
            visibleItemCount = 0;
            totalItemCount = 0;
            previousTotal = 0;
            listAdapter = null;
        }
    }

    /**
     * Each tab child i gets a listener calling selectTab(i, true), so a tap, even on the tab
     * already active, reloads that tab from a new paging; finalI gives the lambda an effectively
     * final copy of i.
     */
    private void bindTabListener(View view, boolean noContent) {
        insuranceTabs = view.findViewById(R.id.insuranceTabs);
        for (int i = 0; i < TAB_COUNT; i++) {
            TextView tab = (TextView) insuranceTabs.getChildAt(i);
            int finalI = i;
            tab.setOnClickListener(v -> selectTab(finalI, true));
        }
    }

    /**
     * After the first load, disposes a running policy request before dispatching; position 0 loads
     * policies and any other position loads claims.
     */
    private void loadTabData(int position, boolean reload) {
        if (!firstLoad) {
            if (insurancePoliciesSubscription != null && !insurancePoliciesSubscription.isDisposed()) {
                insurancePoliciesSubscription.dispose();
            }
        }
        if (position == 0) {
            loadInsurancePolicies(reload);
        } else {
            loadInsuranceClaims(reload);
        }
    }

    /**
     * After the first load, a live policy subscription means a request is already running, so this
     * call returns and leaves the current state alone.
     */
    private void loadInsurancePolicies(boolean reload) {
        if (!firstLoad) {
            if (insurancePoliciesSubscription != null && !insurancePoliciesSubscription.isDisposed()) {
                return;
            }
        }

        // Hide list
        recyclerView.setVisibility(View.GONE);
        // Hide nocontent text and image
        emptyImage.setVisibility(View.GONE);
        // The list stays hidden until a page renders or the adapter is bound again; the no-content
        // view stays hidden until a load fails or comes back empty.
        emptyText.setVisibility(View.GONE);
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        loadInsurancePolicyData(reload);
    }

    /**
     * Without reload, no request is made: the accumulated insurances list is bound again at once.
     * With reload, a request is sent from the paging's current start position with its page size,
     * creating the paging if needed.
     */
    private void loadInsurancePolicyData(boolean reload) {
        if (!reload) {
            progressBar.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            initInsurancePolicyDataAdapter(insurances);
            return;
        }
        loading.set(true);

        // Check if we need to create insurance paging object
        if (insurancePolicyPaging == null) {
            insurancePolicyPaging = new DataSourcePaging(1);
        }

        // subscribeWith returns the observer itself, which is stored so resetPaging and onDestroy
        // can dispose this request.
        insurancePoliciesSubscription = getInsuranceController()
                .getInsurancePolicies(insurancePolicyPaging.getCurrentStartPos(), insurancePolicyPaging.getPageSize())
                .subscribeWith(new DisposeOnCompleteObserver<List<Policy>>() {
                    @Override
                    public void onNext(List<Policy> insurancesPage) {
                        // An empty or null first page is shown as the no-content view.
                        if (insurancesPage != null && (insurancesPage.size() > 0
                                || (insurancePolicyPaging != null && insurancePolicyPaging.getCurrentStartPos() > 0))) {
                            // Setting firstLoad false turns on the in-flight guard in
                            // loadInsurancePolicies for later calls.
                            firstLoad = false;
                            loading.set(false);
                            renderInsurancePolicies(insurancesPage);
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Any failure ends in the no-content view, which also clears loading so
                        // the user can reload.
                        super.onError(t);
                        Log.e(TAG, "Failed loading insurances", t);
                        showEmptyView();
                    }
                });

    }

    /**
     * With paging, the first page builds the adapter; each page moves the start position on by its
     * size, and a page shorter than the page size marks the end, e.g. page size 10 and 4 items
     * gives 10 > 4. Once the start position is above zero, the page replaces the placeholder in
     * the adapter.
     */
    private void renderInsurancePolicies(List<Policy> insurancesPage) {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // We have paged data
        if (insurancePolicyPaging != null) {
            if (listAdapter == null) {
                initInsurancePolicyDataAdapter(insurancesPage);
            }
            if (insurancePolicyPaging.getCurrentStartPos() > 0) {
                insurancePolicyPaging.increaseCurrentStartPos(insurancesPage.size());
                // Now check if we do not have any more items
                if (insurancePolicyPaging.getPageSize() > insurancesPage.size()) {
                    insurancePolicyPaging.setCurrentEndReached(true);
                }
                // Add as paged data
                if (listAdapter instanceof PagedAdapter) {
                    // Remove the loading item
                    List dataSet = ((PagedAdapter) listAdapter).getDataSet();
                    // Removes the last item, which is the loading placeholder that the scroll
                    // listener posted before this page was requested; notifyDataSetChanged covers
                    // both the removal and the appended items.
                    dataSet.remove(dataSet.size() - 1);
                    dataSet.addAll(insurancesPage);
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                insurancePolicyPaging.increaseCurrentStartPos(insurancesPage.size());
                // Now check if we do not have any more items
                if (insurancePolicyPaging.getPageSize() > insurancesPage.size()) {
                    insurancePolicyPaging.setCurrentEndReached(true);
                }
            }

            // Keeps a full copy for the no-reload path, where the tab is bound again from this
            // list.
            insurances.addAll(insurancesPage);

            updateButtonsVisibility();
            // Allow next loads
            loading.set(false);

        } else {
            // Without paging, the page replaces the cached list and is bound as a new adapter.
            if (insurancesPage != null) {
                insurances = insurancesPage;
            }
            initInsurancePolicyDataAdapter(insurancesPage);
        }
    }

    /**
     * Casts back to the concrete adapter type for setAdapter, then shows the list that the load
     * path hid.
     */
    private void initInsurancePolicyDataAdapter(List<Policy> insurancesPage) {
        listAdapter = new InsurancePolicyAdapter(this, insurancesPage);
        recyclerView.setAdapter((InsurancePolicyAdapter) listAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void initInsuranceClaimDataAdapter(List<Claim> claimsPage) {
        listAdapter = new InsuranceClaimAdapter(this, claimsPage);
        recyclerView.setAdapter((InsuranceClaimAdapter) listAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Same guard and spinner handling as the policy path, using the claim subscription.
     */
    private void loadInsuranceClaims(boolean reload) {
        if (!firstLoad) {
            if (insuranceClaimsSubscription != null && !insuranceClaimsSubscription.isDisposed()) {
                return;
            }
        }

        // Hide list
        recyclerView.setVisibility(View.GONE);
        // Hide nocontent text and image
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        loadInsuranceClaimData(reload);
    }

    /**
     * Mirrors loadInsurancePolicyData for claims: it binds the cached claims list when reload is
     * false, and otherwise requests from insuranceClaimPaging.
     */
    private void loadInsuranceClaimData(boolean reload) {
        if (!reload) {
            progressBar.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);

            initInsuranceClaimDataAdapter(claims);

            return;
        }
        loading.set(true);

        // Check if we need to create insurance paging object
        if (insuranceClaimPaging == null) {
            insuranceClaimPaging = new DataSourcePaging(1);
        }

        // Stored so the claim request can be disposed by reset or destroy.
        insuranceClaimsSubscription = getInsuranceController()
                .getInsuranceClaims(insuranceClaimPaging.getCurrentStartPos(), insuranceClaimPaging.getPageSize())
                .subscribeWith(new DisposeOnCompleteObserver<List<Claim>>() {
                    @Override
                    public void onNext(List<Claim> claimsPage) {
                        // An empty or null first page is shown as the no-content view.
                        if (claimsPage != null && (claimsPage.size() > 0
                                || (insuranceClaimPaging != null && insuranceClaimPaging.getCurrentStartPos() > 0))) {
                            // A claim page that goes to rendering also ends firstLoad, which
                            // enables the in-flight guard for both tabs.
                            firstLoad = false;
                            loading.set(false);
                            renderInsuranceClaims(claimsPage);
                        } else {
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Logs the failure and falls back to the no-content view, which clears
                        // loading.
                        super.onError(t);
                        Log.e(TAG, "Failed loading claims", t);
                        showEmptyView();
                    }
                });
    }

    /**
     * Same paging steps as renderInsurancePolicies, applied to insuranceClaimPaging, the claims
     * list and InsuranceClaimAdapter.
     */
    private void renderInsuranceClaims(List<Claim> claimsPage) {
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // We have paged data
        if (insuranceClaimPaging != null) {
            if (listAdapter == null) {
                initInsuranceClaimDataAdapter(claimsPage);
            }
            if (insuranceClaimPaging.getCurrentStartPos() > 0) {
                insuranceClaimPaging.increaseCurrentStartPos(claimsPage.size());
                // Now check if we do not have any more items
                if (insuranceClaimPaging.getPageSize() > claimsPage.size()) {
                    insuranceClaimPaging.setCurrentEndReached(true);
                }
                // Add as paged data
                if (listAdapter instanceof PagedAdapter) {
                    // Remove the loading item
                    List dataSet = ((PagedAdapter) listAdapter).getDataSet();
                    // Drops the Claim placeholder added by the scroll listener before appending
                    // the new page.
                    dataSet.remove(dataSet.size() - 1);
                    dataSet.addAll(claimsPage);
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                insuranceClaimPaging.increaseCurrentStartPos(claimsPage.size());
                // Now check if we do not have any more items
                if (insuranceClaimPaging.getPageSize() > claimsPage.size()) {
                    insuranceClaimPaging.setCurrentEndReached(true);
                }
            }

            // Builds up all rendered claims for the no-reload path.
            claims.addAll(claimsPage);

            updateButtonsVisibility();
            // Allow next loads
            loading.set(false);

        } else {
            if (claimsPage != null) {
                claims = claimsPage;
            }
            initInsuranceClaimDataAdapter(claimsPage);
        }
    }

    /**
     * Clearing loading here lets tab taps and scrolling start a new load after an empty result or
     * an error.
     */
    private void showEmptyView() {
        loading.set(false);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * The swipe callbacks go to the current adapter: swipe is on only while it reports a detailed
     * view, and a swipe down or up nudges the list 10 pixels when its scrollToBottom or
     * scrollToTop returns true.
     */
    private void configureRecyclerView() {

        recyclerView.setSwipeController(new CustomRecyclerView.SwipeController(){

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

        // Works out on every scroll whether the active tab should fetch its next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Holds the loading monitor while the checks and compareAndSet run.
                synchronized (loading) {
                    boolean policyTabActive = currentTab == 0;

                    // Picks the paging for the active tab; it is null until that tab has loaded
                    // with reload.
                    DataSourcePaging paging = policyTabActive ? insurancePolicyPaging : insuranceClaimPaging;

                    // Check if we can get more items
                    if (paging != null && !paging.isTotalEndReached()) {
                        // Check if internet is required then we need to check if we have internet access
                        // and if we do not have internet, then there is nothing to do.
                        if (!isInternetRequired() || getApplication().isOnline()) {

                            // The item count includes any placeholder, and the child count is the
                            // number of rows laid out now.
                            totalItemCount = layoutManager.getItemCount();
                            visibleItemCount = recyclerView.getChildCount();
                            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            // Records a larger total seen while a load is running; previousTotal
                            // is read only in this check.
                            if (loading.get() && totalItemCount - 1 > previousTotal) {
                                Log.d(TAG, "Set load to false: " + (totalItemCount - 1) + " " + previousTotal);
                                previousTotal = totalItemCount;
                            }

                            // Loads when the items past the visible ones are at most the first
                            // visible position plus the threshold: total 20, visible 5, first 12,
                            // threshold 3 gives 15 ≤ 15. Zero dx and dy are skipped, which
                            // RecyclerView sends after layout changes.
                            if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + paging.getVisibleThreshold())
                                    && (dx != 0 || dy != 0)) {
                                // End has been reached, now let's load more items
                                if (totalItemCount > 0) {

                                    // Only the scroll event that flips loading from false to true
                                    // goes on, so only one next-page request is started per load.
                                    if (loading.compareAndSet(false, true)) {
                                        if (listAdapter != null) {
                                            if (policyTabActive) {
                                                // Posted so the data set isn't changed inside the
                                                // scroll callback; the placeholder with
                                                // setLoadItem(true) becomes the last item, which
                                                // renderInsurancePolicies removes. The cast assumes
                                                // the bound adapter is a PagedAdapter.
                                                recyclerView.post(() -> {
                                                    // Add item for loading display
                                                    Policy nextPage = new Policy();
                                                    nextPage.setLoadItem(true);

                                                    List dataSet = ((PagedAdapter) listAdapter).getDataSet();
                                                    dataSet.add(nextPage);
                                                    listAdapter.notifyItemInserted(dataSet.size() - 1);
                                                });
                                            } else {
                                                // Same placeholder step for the claim list, using a
                                                // Claim marked as a load item.
                                                recyclerView.post(() -> {
                                                    // Add item for loading display
                                                    Claim nextPage = new Claim();
                                                    nextPage.setLoadItem(true);
                                                    List dataSet = ((PagedAdapter) listAdapter).getDataSet();
                                                    dataSet.add(nextPage);
                                                    listAdapter.notifyItemInserted(dataSet.size() - 1);
                                                });
                                            }
                                        }

                                        // Load next items
                                        if (policyTabActive) {
                                            // Both branches pass policyTabActive on, so the next
                                            // page of the active tab is requested.
                                            loadPagedData(policyTabActive);
                                        } else {
                                            loadPagedData(policyTabActive);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        });
    }



    /**
     * Always true here, so each load of more items also checks the application's online state.
     */
    private boolean isInternetRequired() {
        return true;
    }

    /**
     * Calls the data method with reload true but skips the list-hiding step of the load methods,
     * so the list stays visible while the next page loads from the existing paging's start
     * position.
     */
    private void loadPagedData(boolean policyTabActive) {
        // We do not have internet, then we do not need to load more data
        if (!isInternetRequired() || getApplication() == null || getApplication().isOnline()) {
            if (policyTabActive) {
                // Load more items
                loadInsurancePolicyData(true);
                return;
            }
            loadInsuranceClaimData(true);
        }
    }

    /**
     * Otto calls this for each UserActionEvent posted while the fragment is registered, that is
     * between onResume and onPause.
     */
    @Subscribe
    public void consumeBusEvents(UserActionEvent event) {


    }


}
