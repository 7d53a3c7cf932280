/*
 * Shows the recent chats list with search and paging handled by the base class, which fetches
 * pages of 40 from the chat controller. An empty result is replaced by a single placeholder chat
 * whose id marks the empty case. While the fragment is between onResume and onPause it is
 * registered on the event bus. There, a closed chat, a new message push, or a call end triggers a
 * reload. Each finished load also starts a presence poll that fetches the online state of private
 * chat partners every two minutes and passes it to the adapter. onDestroy cancels the poll, the
 * presence request and any pending call-end reload.
 */
package ee.valmero.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.otto.Subscribe;

import ee.valmero.R;
import ee.valmero.model.CallEndEvent;
import ee.valmero.model.ContactPresence;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.ui.adapters.ChatHistoryAdapter;
import ee.valmero.ui.callclient.CallSupportedActivity;
import ee.valmero.ui.components.BaseRecyclerViewAdapter;
import ee.valmero.ui.components.BaseSearchRecyclerViewFragment;
import ee.valmero.ui.components.OnLoadDataCompletedCallback;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.EndObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatHistoryFragment extends BaseSearchRecyclerViewFragment<Chat> {
    private static final String TAG = ChatHistoryFragment.class.getSimpleName();
    private DisposableObserver<?> presenceSubscription;
    private Handler presencePollHandler;
    private List<ContactPresence> presenceList;
    private Runnable presencePoll;
    private final CompositeDisposable callEndSubscriptions = new CompositeDisposable();

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public BaseRecyclerViewAdapter<Chat> initDataAdapter(List<Chat> dataset) {
        // presenceList is passed in so that an adapter created again after a reload starts with
        // the last known presence.
        return new ChatHistoryAdapter(this, dataset, (CallSupportedActivity) getActivity(),
                getApplication().getChatController(), getApplication().getUserSession(), getApplication().getPicasso(), presenceList);
    }

    @Override
    protected void initPaging() {
        // The page size of 40 is sent as the count in each findRecentChats call.
        this.paging = new DataSourcePaging(1);
        this.paging.setPageSize(40L);
        this.paging.setVisibleThreshold(20L);
    }

    @Override
    public Observable<List<Chat>> getDataObservable(boolean reset) {
        // Search text is trimmed before the query, and no search text is sent as null. The reset
        // flag goes to the paging object to pick the start position.
        return getApplication().getChatController().findRecentChats(
                currentSearchText != null ? currentSearchText.trim() : null,
                paging.getStartPos(reset), paging.getPageSize()
        );
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.chat_history_swipe_refresh_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.chat_history_container;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_chat_history;
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return true;
    }

    @Override
    protected void onEmptyList() {
        super.onEmptyList();
        // -2 marks "no search results", -1 marks "no content"
        if (currentSearchText != null && !currentSearchText.isEmpty()) {
            Log.d(TAG, "Trigger no results rendering.");
            addEmptyListItem(-2L);
        } else {
            Log.d(TAG, "Trigger no content rendering.");
            addEmptyListItem(-1L);
        }
    }

    private void addEmptyListItem(Long emptyTypeId) {
        // A new, empty adapter replaces the current one, so the marker chat is the only item the
        // list holds.
        dataAdapter = initDataAdapter(new ArrayList<>());
        recyclerView.setAdapter(dataAdapter);
        Chat emptySearchHelper = new Chat();
        emptySearchHelper.setId(emptyTypeId);
        dataAdapter.addLast(emptySearchHelper);
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isEmptySearchSupported() {
        return true;
    }

    @Subscribe
    public void consumeBusEvents(UserActionEvent userActionEvent) {
        // Only CHAT_CLOSED causes a reload. Other user action types are ignored.
        switch (userActionEvent.getActionEventType()) {
            case CHAT_CLOSED:
                reloadData();
                break;
        }
    }

    @Subscribe
    public void consumeBusEvents(MessageActionEvent messageActionEvent) {
        switch (messageActionEvent.getActionEventType()) {
            case NEW_MESSAGE_PUSH:
                loadNewChatInformationIfFragmentVisible();
                break;
        }
    }

    private void loadNewChatInformationIfFragmentVisible() {
        Log.d(TAG, "Received new push message for chat history!");
        if (isFragmentVisible()) {
            loadNewChatInformation();
        }
    }

    private void loadNewChatInformation() {
        Log.d(TAG, "Chat history visible! Reload data!");
        // Drops the current adapter before paging is reset and data is loaded again.
        if (this.dataAdapter != null) {
            this.dataAdapter = null;
        }
        resetPaging();
        loadData(false);
    }

    @Subscribe
    public void consumeBusEvents(CallEndEvent callEndEvent) {
        Log.d(TAG, "received callEndEvent");
        Observable<CallEndEvent> callEndEventObservable = Observable.just(callEndEvent);
        // The reload waits 500 ms on the main thread. onEnd reloads whether or not the stream
        // ended with an error. The subscription is added to callEndSubscriptions so onDestroy can
        // cancel a pending reload.
        callEndEventObservable.delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(callEndSubscriptions::add).subscribeWith(new EndObserver<CallEndEvent>() {
            @Override
            public void onEnd(boolean withError) {
                Log.d(TAG, "reload chats");
                loadNewChatInformation();
            }
        });
    }

    private void runPresencePoll() {
        // A Handler made with the default constructor is tied to the looper of the calling thread.
        if (presencePollHandler == null) {
            presencePollHandler = new Handler();
        }
        // Only the first call creates and posts the runnable, so a single poll loop exists. Later
        // calls, one after each finished load, only start an immediate presence request when none
        // is active.
        if (presencePoll == null) {
            presencePoll = () -> {
                Log.d(TAG, "Presence poll run.");
                if (presenceSubscription == null || presenceSubscription.isDisposed()) {
                    if (isFragmentFocused() && isResumed()) {
                        presenceSubscription = loadPresence();
                    } else {
                        Log.d(TAG, "Presence poll not executed - fragment not visible.");
                    }
                }
                // Reschedules itself every 2 * 60 * 1000 = 120000 ms, two minutes. It does this
                // even when the request was skipped because the fragment was not visible, so
                // polling resumes once the fragment is focused again.
                presencePollHandler.postDelayed(presencePoll, 2 * 60 * 1000);
            };
            presencePollHandler.post(presencePoll);
        } else {
            if (presenceSubscription == null || presenceSubscription.isDisposed()) {
                presenceSubscription = loadPresence();
            }
        }
    }

    private DisposableObserver<?> loadPresence() {
        String userIds = getChatUserIds(dataAdapter.getDataset());
        User user = getUser();
        // Without chat partners or a signed-in user no request is made and null is returned. The
        // next poll or load completion will then try again.
        if (userIds != null && !userIds.isEmpty() && user != null) {
            return getApplication().getSignalingController().getUserPresence(user.getPhoneNumber(), userIds).subscribeWith(new DisposeOnCompleteObserver<List<ContactPresence>>() {
                @Override
                public void onNext(List<ContactPresence> contactPresences) {
                    Log.d(TAG, "Presence list found: " + contactPresences.size());
                    // The list is also kept in presenceList so a later adapter is created with it.
                    presenceList = contactPresences;
                    ((ChatHistoryAdapter) dataAdapter).setPresenceList(contactPresences);
                    dataAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    e.printStackTrace();
                }
            });
        }
        return null;
    }

    private String getChatUserIds(List<Chat> chats) {
        String userIds = "";
        if (chats != null && chats.size() > 0) {
            // A set keeps each partner once. For example, chats with partners 5, 7 and 5 give the
            // ids {5, 7}, which are joined as "5,7" in the set's iteration order. Chats without a
            // private partner are skipped.
            Set<Long> openChatIds = new HashSet<>();
            for (Chat chat : chats) {
                if (chat != null && chat.getPrivateChatFriend() != null) {
                    openChatIds.add(chat.getPrivateChatFriend().getId());
                }
            }

            StringBuilder sb = new StringBuilder();
            for (Long id : openChatIds) {
                sb.append(id);
                sb.append(",");
            }
            if (sb.length() > 0) {
                // Removes the trailing comma left by the loop. If nothing was added, the result
                // stays the empty string.
                userIds = sb.substring(0, sb.length() - 1);
            }
        }
        return userIds;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        // The reload, search setup and callback only happen when the fragment is focused. The
        // event bus is registered in every case.
        if (isFragmentFocused()) {
            reloadData();

            TextInputEditText searchText = requireView().findViewById(R.id.searchText);
            if (searchText != null) {
                configureSearchView(searchText);
            }

            // The callback is created once and kept across resumes. Each completed data load then
            // calls runPresencePoll.
            if (this.loadDataCompletedCallback == null) {
                this.loadDataCompletedCallback = new OnLoadDataCompletedCallback() {
                    @Override
                    public void onComplete() {
                        runPresencePoll();
                    }

                    @Override
                    public Context getContext() {
                        return null;
                    }
                };
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the active presence request, removes the pending poll runnable so it no longer
        // reschedules itself, and cancels any delayed call-end reload before the base class is
        // torn down.
        if (presenceSubscription != null && !presenceSubscription.isDisposed()) {
            presenceSubscription.dispose();
        }
        if (presencePollHandler != null && presencePoll != null) {
            presencePollHandler.removeCallbacks(presencePoll);
        }
        callEndSubscriptions.clear();
        super.onDestroy();
    }

}
