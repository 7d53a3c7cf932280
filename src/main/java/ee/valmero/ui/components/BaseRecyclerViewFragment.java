/*
 * Base fragment that fills a RecyclerView page by page from an RxJava Observable supplied by
 * subclasses, with pull-to-refresh and infinite scroll. onResume creates the paging state, wires
 * the list and the refresh layout, then starts the first load, reading from cache first if the
 * subclass supports it. A scroll near the end or a refresh calls loadData, which subscribes
 * through loadInternal. onNext passes the items to processData, which fills the adapter, advances
 * paging and moves on to the next data source when the current one runs out. The loading flag
 * gates scroll loads: results and errors set it false, and the scroll listener sets it back to
 * true when it starts a load.
 */
package ee.valmero.ui.components;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ee.valmero.R;
import ee.valmero.api.exception.NetworkException;
import ee.valmero.model.BaseEntity;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.User;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseRecyclerViewFragment<T extends BaseEntity> extends BaseRegularFragment {
    private static final String TAG = BaseRecyclerViewFragment.class.getSimpleName();

    /**
     * Minimum gap between two accepted swipe refreshes.
     */
    private static final long ALLOWED_SWIPE_TO_REFRESH_TIMEOUT_IN_MS = 1000;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected DataSourcePaging paging;
    private SwipeRefreshLayout swipeContainer;
    private RecyclerView.OnScrollListener scrollListener;
    protected BaseRecyclerViewAdapter<T> dataAdapter;
    protected OnLoadDataCompletedCallback loadDataCompletedCallback;
    /**
     * Current load subscription; loadInternal disposes a running one before subscribing again, so
     * only the newest delivers results.
     */
    DisposableObserver<?> dataSubscription;

    /**
     * Set by the first onResume that starts a load, so later resumes skip the initial load until
     * fullClear resets it.
     */
    private boolean loaded = false;
    private long previousTotal = 0;
    /**
     * Starts true so no scroll can start a load before the first result or error sets it false.
     */
    protected final AtomicBoolean loading = new AtomicBoolean(true);
    private final AtomicLong swipeRefreshLastTime = new AtomicLong(0);

    private long firstVisibleItem = 0;
    private long visibleItemCount = 0;
    private long totalItemCount = 0;


    protected User getUser() {
        // Returns null when no user session exists.
        if (getApplication().getUserSession() !=null) {
            return getApplication().getUserSession().getUser();
        }

        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void onScrollAction() {
        if (dataAdapter != null) {
            dataAdapter.onScrollAction();
        }
    }

    private void configureRecyclerView() {
        // Looked up in the activity's views, not in rootView, so this id must be present in the
        // activity when onResume runs.
        recyclerView = requireActivity().findViewById(getRecyclerViewId());

        activateLayoutManager();

        // Removing the old listener keeps a single listener when onResume runs again.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                onScrollAction();


                synchronized (loading) {
                    // isInternetRequired always returns true, so being offline always blocks
                    // scroll loads.
                    if (paging.isTotalEndReached() || isInternetRequired() && !getApplication().isOnline()) {
                        return;
                    }

                    visibleItemCount = BaseRecyclerViewFragment.this.recyclerView.getChildCount();
                    totalItemCount = getLayoutManager().getItemCount();
                    firstVisibleItem = getLayoutManager().findFirstVisibleItemPosition();

                    if (loading.get() && (totalItemCount-1) > previousTotal) {
                        Log.d(TAG, "Set load to false: " + (totalItemCount-1) + " " + previousTotal);
                        previousTotal = totalItemCount;
                    }

                    // Example: 50 items, 10 visible, first visible 38, threshold 5: 50 - 10 = 40
                    // <= 43, so a load starts if the list actually moved and loading flips from
                    // false to true; the compareAndSet lets only one load start until a result
                    // resets the flag.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + paging.getVisibleThreshold())
                            && (dx != 0 || dy !=0) && totalItemCount > 0
                            && loading.compareAndSet(false, true)
                    ) {
                        Log.d(TAG, "Scrolling in ds: " + paging.getCurrentDataSource());
                        Log.d(TAG, "Scroll load started: " + totalItemCount + " " + visibleItemCount + " " + firstVisibleItem);
                        // Posted so the adapter change runs after this callback, since
                        // RecyclerView rejects adapter updates made during a scroll callback.
                        recyclerView.post(() -> {
                            if (dataAdapter != null) {
                                dataAdapter.addLoading();
                            }

                            loadData(false);
                        });
                    }
                }
            }
        });
    }

    protected void activateLayoutManager() {
        // A new manager is made on every resume, because configureRecyclerView calls this each
        // time.
        layoutManager = new LinearLayoutManager(getActivity());

        if (isReverseLayout()) {
            layoutManager.setReverseLayout(true);
        }

        recyclerView.setLayoutManager(layoutManager);
    }

    protected boolean isReverseLayout() {
        return false;
    }

    private LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void scrollToFirstItem() {
        getLayoutManager().scrollToPosition(0);
    }

    private void configureSwipeRefreshLayout() {
        swipeContainer = requireActivity().findViewById(getSwipeRefreshLayoutId());

        if (isPullToRefreshEnabled()) {
            swipeContainer.setOnRefreshListener(() -> {
                synchronized (swipeRefreshLastTime){
                    long currentTime = System.currentTimeMillis();
                    // Refreshes within one second of the last accepted refresh are ignored, and
                    // the spinner is stopped.
                    if (currentTime - swipeRefreshLastTime.get() > ALLOWED_SWIPE_TO_REFRESH_TIMEOUT_IN_MS) {
                        Log.d(TAG, "Swipe refresh allowed");
                        swipeRefreshLastTime.set(currentTime);

                        // When offline, the refresh stops the spinner and shows a toast instead of
                        // loading.
                        if (isInternetRequired() && !getApplication().isOnline()) {
                            swipeContainer.setRefreshing(false);
                            Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                        } else {
                            reloadData();
                        }
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

            swipeContainer.setColorSchemeResources(R.color.colorAccent);
        } else {
            swipeContainer.setEnabled(false);
        }
    }

    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    /**
     * Clears the adapter's list before dropping the reference, so an adapter still attached to the
     * RecyclerView shows nothing.
     */
    private void resetAdapter() {
        if (dataAdapter != null) {
            dataAdapter.clear();
            dataAdapter = null;
        }
    }

    /**
     * Drops the adapter, paging and loaded flag so that the next onResume loads from scratch.
     */
    public void fullClear() {
        resetAdapter();
        resetPaging();
        loaded = false;
    }

    protected void resetPaging() {
        previousTotal = 0;
        // Set to true so scrolling cannot start a load until the next result arrives.
        loading.set(true);
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;

        initPaging();
    }

    protected void initPaging() {
        // Replaces paging with a fresh DataSourcePaging; subclasses can override this to configure
        // their data sources.
        paging = new DataSourcePaging(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paging is created on the first resume only. The initial load below still runs only when
        // nothing was loaded before and no subscription is active.
        if (paging == null) {
            initPaging();
        }

        configureRecyclerView();
        configureSwipeRefreshLayout();

        if (!loaded && (dataSubscription == null || dataSubscription.isDisposed()) ) {
            loaded = true;
            addInitialLoading();

            // With cache support the cached query runs first, and its onNext then starts the
            // network load.
            if (isCacheSupported()) {
                loadInternal(true, false);
            } else {
                loadData(false);
            }
        }
    }

    /**
     * Creates an empty adapter if none exists, so the loading row has a list to sit in before any
     * data arrives.
     */
    private void addInitialLoading() {
        if (dataAdapter == null) {
            dataAdapter = initDataAdapter(new ArrayList<>());

            // The boolean passed to swapAdapter makes the RecyclerView remove and recycle the
            // views of the old adapter.
            if (recyclerView.getAdapter() != null) {
                recyclerView.swapAdapter(dataAdapter, true);
            } else {
                recyclerView.setAdapter(dataAdapter);
            }
        }

        dataAdapter.addLoading();
    }

    protected boolean isCacheSupported() {
        return false;
    }

    protected void loadData(boolean reload) {
        // Returns without subscribing when offline.
        if (isInternetRequired() && getApplication() !=null && !getApplication().isOnline()) {
            Log.d(TAG, "Offline .. load data aborted: " + getLayoutManager().getItemCount());
            return;
        }

        loadInternal(false, reload);
    }

    private void loadInternal(final boolean cachedQuery, final boolean reload) {
        if (dataSubscription != null && !dataSubscription.isDisposed()) {
            Log.d(TAG, "Unexpected entrance to load internal. Data already loading. Rage swipe refresh and scroll condition?");
            dataSubscription.dispose();
        }

        dataSubscription = getDataObservable(reload).subscribeWith(new DisposeOnCompleteObserver<List<T>>() {
            @Override
            public void onNext(List<T> items) {
                // Captured before resetPaging below can replace the paging object.
                boolean isNotRealEndReached = paging.isNotRealEndReached();

                // On reload the paging and adapter are rebuilt before processing, so processData
                // treats these items as a first page and builds a fresh adapter for them.
                if (reload) {
                    resetPaging();
                    resetAdapter();
                    reloadCustomDataLoaders();
                }

                processData(items, cachedQuery, isNotRealEndReached);

                // A cached result is always followed by a network load with the same reload flag.
                if (cachedQuery) {
                    loadData(reload);
                }

                // Cleared after processing so the scroll listener can start the next page.
                loading.set(false);
            }

            @Override
            public void onError(Throwable e) {
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }

                loading.set(false);

                if (dataAdapter != null) {
                    dataAdapter.removeLoading();
                }

                Log.e(TAG, "Error fetching data: " + cachedQuery);
                // A failed cache read that is not a NetworkException falls back to the network;
                // otherwise, when offline with no items shown, the empty-list hook runs.
                if (cachedQuery && !(e instanceof NetworkException)) {
                    loadData(reload);
                } else if (getApplication() != null && !getApplication().isOnline() && getLayoutManager() != null && getLayoutManager().getItemCount() == 0) {
                    onEmptyList();
                }

                e.printStackTrace();

                super.onError(e);
            }
        });
    }


    protected void onEmptyList() {
        Log.d(TAG, "No result, render empty view if possible");
    }

    /**
     * Shared by cached and network results; only network results record the first item id and
     * advance the start position.
     */
    protected void processData(List<T> items, boolean cachedQuery, boolean isNotRealEndReached) {
        if ( dataAdapter != null) {
            // With an empty page and more sources left, the loading row stays, because the next
            // source may be loaded further down.
            if (items != null && items.size() !=0 || !hasMoreDataSources()) {
                dataAdapter.removeLoading();
            }
        }

        if (items != null) {
            Log.d(TAG, "Found " + items.size());
            // true only for the first network page (source 0, position 0); that page gets a new
            // adapter, replacing the one that held the initial loading row.
            boolean first = !cachedQuery && paging.getCurrentDataSource() == 0 && paging.getCurrentStartPos() == 0;

            if (!cachedQuery) {
                if (!items.isEmpty() && paging.getCurrentFirstPostId() == null) {
                    T firstPost = items.get(0);
                    paging.setCurrentFirstPostId(firstPost.getId());
                    paging.setHasData(true);
                }

                paging.increaseCurrentStartPos(items.size());
            }

            if (dataAdapter != null && !first) {
                dataAdapter.addAll(items);
            } else {
                dataAdapter = initDataAdapter(items);
                if (recyclerView.getAdapter() != null) {
                    recyclerView.swapAdapter(dataAdapter, true);
                } else {
                    recyclerView.setAdapter(dataAdapter);
                }
            }

            // With no page size, one response is taken as the whole of the current source.
            if (paging.getPageSize() == null) {
                paging.setCurrentEndReached(true);
            } else if (!isNotRealEndReached && items.size() < paging.getPageSize() && !cachedQuery) {
                if (hasMoreDataSources()) {
                    paging.setCurrentEndReached(true);
                    if (items.size() > 0) {
                        if (dataAdapter != null) {
                            dataAdapter.addLoading();
                        }
                    }

                    loadData(false);
                    return;
                } else {
                    paging.setCurrentEndReached(true);
                }
            }

            // The empty view is only requested when all sources are exhausted and no page has ever
            // had data.
            if (items.isEmpty() && paging.isTotalEndReached() && !paging.isHasData()) {
                onEmptyList();
            }
        }

        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
        }

        // The callback fires once and is then cleared.
        if (loadDataCompletedCallback != null) {
            loadDataCompletedCallback.onComplete();
            loadDataCompletedCallback = null;
        }
    }

    private boolean hasMoreDataSources() {
        // Example: with 3 sources and current index 1, 2 > 1 holds, so another source remains;
        // with a single source this is always false.
        return paging.getDataSourceCount() - 1 > paging.getCurrentDataSource() && paging.getDataSourceCount() > 1;
    }

    public boolean isItemVisible(int position) {
        // Inclusive range of the visible positions; layoutManager must already exist, which it
        // does after the first resume.
        return position <= layoutManager.findLastVisibleItemPosition() && position >= layoutManager.findFirstVisibleItemPosition();
    }

    public abstract Observable<List<T>> getDataObservable(boolean reload);

    protected abstract int getRecyclerViewId();

    protected abstract int getSwipeRefreshLayoutId();

    private void reloadCustomDataLoaders() {
    }

    /**
     * Disposes any running load and reloads with fresh paging; onNext then rebuilds paging and the
     * adapter again before showing the result.
     */
    public void reloadData() {
        if (dataSubscription != null && !dataSubscription.isDisposed()) {
            dataSubscription.dispose();
        }

        initPaging();
        loadData(true);
    }

    public abstract BaseRecyclerViewAdapter<T> initDataAdapter(List<T> items);

    @Override
    public void onDestroy() {
        // Disposing here stops load callbacks from reaching the fragment after it is destroyed.
        if (dataSubscription != null && !dataSubscription.isDisposed()) {
            dataSubscription.dispose();
        }

        super.onDestroy();
    }

    private boolean isInternetRequired() {
        return true;
    }
}
