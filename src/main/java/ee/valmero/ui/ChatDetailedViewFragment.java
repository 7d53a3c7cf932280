/*
 * Shows one chat conversation as a paged, reverse-ordered list of posts and keeps it current while
 * the screen is open. The toolbar, call, medication and chatbot controls are set up differently
 * for service-provider business users and for everyone else. Once the activity exists, health
 * categories are loaded or taken from the cache, and only then does a 15-second interval start
 * polling for new posts and chat events. Event bus messages, received only between onResume and
 * onPause, trigger extra fetches after uploads, pushes and call ends. All fetches share
 * newMessageReceiverSubscription as an in-flight guard, and new posts are inserted at index 0 of
 * the adapter's dataset with duplicates matched by id.
 */
package ee.valmero.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.elbefen.avtest.CallTestActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.BusinessField;
import ee.valmero.model.CallEndEvent;
import ee.valmero.model.UploadData;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.ChatEvent;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.chat.ChatUpdates;
import ee.valmero.model.chat.PostMetadata;
import ee.valmero.model.enums.BusinessUserType;
import ee.valmero.model.enums.ChatEventType;
import ee.valmero.model.enums.ChatPostType;
import ee.valmero.model.enums.PostMetadataType;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.push.ChatPushMessage;
import ee.valmero.model.push.ContentPushMessage;
import ee.valmero.ui.adapters.ChatDetailedViewAdapter;
import ee.valmero.ui.callclient.CallSupportedActivity;
import ee.valmero.ui.components.BaseRecyclerViewAdapter;
import ee.valmero.ui.components.chat.MessageSendingSupportingFragment;
import ee.valmero.utils.ChatPostConverter;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.EndObserver;
import ee.valmero.utils.FileUtil;
import ee.valmero.utils.PlaceholderUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ChatDetailedViewFragment extends MessageSendingSupportingFragment {

    /**
     * Argument keys read back in onCreate; neither newInstance method here puts
     * EXTRA_CHAT_DISABLED or EXTRA_ACTIVE_AI_SESSION_ID, so those two only arrive through
     * arguments built by other callers.
     */
    public static final String EXTRA_CHAT_ID = "CHAT_ID";
    public static final String EXTRA_FRIEND_USER = "FRIEND_USER";
    public static final String EXTRA_CHAT_DISABLED = "CHAT_DISABLED";
    public static final String EXTRA_ACTIVE_AI_SESSION_ID = "ACTIVE_AI_SESSION_ID";
    private final static String EXTRA_FRIEND_PIC_URL = "FRIEND_PIC_URL";
    private final static String EXTRA_FRIEND_INITIALS = "FRIEND_INITIALS";
    /**
     * Item ids that resetDropdownMenu adds to the popup menu by hand and that its click listener
     * switches on.
     */
    private static final int MENU_ITEM_DISABLE_CHAT_ID = 101;
    private static final int MENU_ITEM_ENABLE_CHAT_ID = 102;
    private static final int MENU_ITEM_SUMMARY_ID = 100;
    private final static String TAG = ChatDetailedViewFragment.class.getSimpleName();

    private View view;
    private Long chatId;
    private String friendPicUrl;
    private String friendInitials;
    private User friendUser;
    protected User user;
    private Long startPostId;
    /**
     * Lower bound sent by loadNewMessages; it moves forward to the modified time of the newest
     * post that processNewMessages handles.
     */
    private Long messagesLastUpdated = new Date().getTime();
    /**
     * Lower bound for the periodic poll; it moves to the time at which a poll was issued, and only
     * when that poll returned posts or events.
     */
    private Long eventsAndMessagesLastUpdated = new Date().getTime();
    /**
     * Sent with the first poll request and cleared after the first response arrives.
     */
    private boolean initialCall = true;
    /**
     * Read as a primitive in resetDropdownMenu and updateChatActionBarForChatBot; onCreate always
     * gives it a value, false when the argument is absent.
     */
    private Boolean chatDisabled;
    private Disposable newMessagePollSubscription;
    /**
     * Shared by pollNewMessages and loadNewMessages, so at most one fetch of new content runs at a
     * time; while it is live and undisposed, both methods return at once.
     */
    private DisposableObserver<?> newMessageReceiverSubscription;
    public DisposableObserver<?> businessCardSubscription;
    private DisposableObserver<?> businessFieldSubscription;
    private DisposableObserver<?> chatDisableSubscription;
    private DisposableObserver<?> disableChatBotSubscription;
    /**
     * Holds the delayed reloads started by CallEndEvent so that onDestroy can cancel the ones
     * still pending.
     */
    private final CompositeDisposable callEndSubscriptions = new CompositeDisposable();
    private ProgressBar uploadProgressBar;
    /**
     * Kept so that removeTypingStartedMessage can take out the same placeholder object that
     * addTypingStartedMessage inserted.
     */
    private ChatPost typingPost;
    /**
     * A positive value means a chatbot session is active in this chat; null means none. The
     * toolbar logic checks for a value above 0, while setChatTitle only checks for non-null.
     */
    private Long activeAiSessionId;

    /**
     * Builds a fragment for a known chat. The friend is passed as a User that carries only an id,
     * and onCreate reads these keys back.
     */
    public static ChatDetailedViewFragment newInstance(Long chatId, Long friendUserId, String friendPicUrl, String friendInitials) {
        ChatDetailedViewFragment chatDetailedViewFragment = new ChatDetailedViewFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_CHAT_ID, chatId);
        arguments.putSerializable(EXTRA_FRIEND_USER, new User(friendUserId));
        arguments.putString(EXTRA_FRIEND_PIC_URL, friendPicUrl);
        arguments.putString(EXTRA_FRIEND_INITIALS, friendInitials);
        chatDetailedViewFragment.setArguments(arguments);
        return chatDetailedViewFragment;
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getLong returns 0 for a missing key, so chatId stays null for a chat that does not exist
        // yet; processNewMessages later takes the id from the first post it fetches.
        if (getArguments().getLong(EXTRA_CHAT_ID) > 0) {
            this.chatId = getArguments().getLong(EXTRA_CHAT_ID, 0);
        }
        if (getArguments().getLong(EXTRA_ACTIVE_AI_SESSION_ID) > 0) {
            this.activeAiSessionId = getArguments().getLong(EXTRA_ACTIVE_AI_SESSION_ID, 0);
        }
        this.chatDisabled = getArguments().getBoolean(EXTRA_CHAT_DISABLED, false);
        if (getArguments().getSerializable(EXTRA_FRIEND_USER) != null) {
            this.friendUser = (User) getArguments().getSerializable(EXTRA_FRIEND_USER);
        }
        // With no initials in the arguments, placeholder text is built from friendUser, which may
        // still be null at this point.
        if (getArguments().getString(EXTRA_FRIEND_INITIALS) != null) {
            this.friendInitials = getArguments().getString(EXTRA_FRIEND_INITIALS);
        } else {
            this.friendInitials = PlaceholderUtil.getUserPlaceholderText(this.friendUser);
        }
        // The picture URL is derived from friendUser only: its medium thumbnail when
        // getMoreThumbnails is true, otherwise its raw file URL, and null when there is no friend.
        this.friendPicUrl = null;
        if (friendUser != null) {
            if (friendUser.getMoreThumbnails() != null && friendUser.getMoreThumbnails()) {
                this.friendPicUrl = FileUtil.getMediumThumbnail(friendUser.getFileUrl());
            } else {
                this.friendPicUrl = friendUser.getFileUrl();
            }
        }
    }

    public ApplicationEntryPoint getApp() {
        return getApplication();
    }

    @Override
    public Bus getEventBus() {
        return getApp().getEventBus();
    }

    @Override
    public Long getChatId() {
        return chatId;
    }

    /**
     * Returns null when the fragment was built without a friend, for example by newInstance(User).
     */
    @Override
    public Long getFriendUserId() {
        if (this.friendUser != null) {
            return this.friendUser.getId();
        }
        return null;
    }

    /**
     * Inflates the base layout, then configures the controls by role. Users whose businessUserType
     * is SERVICE_PROVIDER get the dropdown and the specialist text for a disabled chat. Everyone
     * else gets the patient text and a link to services. Only service providers who are also
     * flagged as business users can start calls, and they can search medication when
     * canShareMedication allows it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        if (this.view != null) {
            this.uploadProgressBar = view.findViewById(R.id.chat_upload_progress_bar);
        }
        if (this.view != null && this.friendUser != null) {
            setChatTitle();
        }
        if (this.view != null) {
            final View startCallView = view.findViewById(R.id.startCall);
            View avTestView = view.findViewById(R.id.avTest);
            View searchMedicationView = view.findViewById(R.id.searchMedication);
            final View dropdown = view.findViewById(R.id.dropdownMenu);
            TextView disabledChatInfoView = view.findViewById(R.id.disabledChatInfo);
            TextView disabledChatInfoHereView = view.findViewById(R.id.disabledChatInfoHere);
            // Takes the patient from the disabled-chat notice to the services screen.
            disabledChatInfoHereView.setOnClickListener(v -> Navigation.findNavController(view).navigate(R.id.action_chatDetailedViewFragment_to_servicesFragment));
            avTestView.setOnClickListener(v -> {
                CallTestActivity.startActivity(requireActivity(), "telehealth.example");
            });
            // Sets the action bar and disabled notice from chatDisabled before the role-specific
            // visibility below is applied.
            resetDropdownMenu(view);
            if (getUser().getBusinessUserType() != null && getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER) {
                disabledChatInfoView.setText(R.string.chat_disabled_info_specialist);
                disabledChatInfoHereView.setVisibility(View.GONE);
                dropdown.setVisibility(View.VISIBLE);
            } else {
                disabledChatInfoView.setText(R.string.chat_disabled_info_patient);
                disabledChatInfoHereView.setVisibility(View.VISIBLE);
                dropdown.setVisibility(View.GONE);
            }
            // Stricter than the check above, because getBusinessUser must also be true for the
            // call and medication buttons to appear.
            if (getUser().getBusinessUser() != null && getUser().getBusinessUser() && getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER) {
                avTestView.setVisibility(View.GONE);
                startCallView.setVisibility(View.VISIBLE);
                startCallView.setOnClickListener(v -> {
                    // The host activity is cast to CallSupportedActivity, so it must implement
                    // that type for the call button to work.
                    if (getActivity() != null) {
                        ((CallSupportedActivity) getActivity()).startCall(friendUser);
                    }
                });
                if (canShareMedication()) {
                    // Opens medication search for the friend's id and pops the back stack to the
                    // chat history screen, leaving that screen on the stack because inclusive is
                    // false.
                    searchMedicationView.setOnClickListener(v -> {
                        Bundle args = new Bundle();
                        args.putLong("userId", friendUser.getId());
                        NavOptions navOptions = new NavOptions.Builder()
                                .setPopUpTo(R.id.chatHistoryFragment, false)
                                .build();
                        Navigation.findNavController(view).navigate(R.id.action_chatDetailedViewFragment_to_medicationSearchFragment, args, navOptions);
                    });
                    searchMedicationView.setVisibility(View.VISIBLE);
                } else {
                    searchMedicationView.setVisibility(View.GONE);
                }
            } else {
                startCallView.setVisibility(View.GONE);
                searchMedicationView.setVisibility(View.GONE);
                avTestView.setVisibility(View.VISIBLE);
            }
            // Runs last so that an active chatbot session can hide the action bar even when
            // resetDropdownMenu has just made it visible.
            updateChatActionBarForChatBot();
        }
        return this.view;
    }

    /**
     * For business service providers with an active session, it hides the message bar and shows a
     * take-over button that asks for confirmation before calling disableChatBot. Without a
     * session, the message bar follows chatDisabled. For other users, it hides only the attachment
     * button during a session, and the take-over button always stays hidden.
     */
    private void updateChatActionBarForChatBot() {
        View takeOverChatBot = view.findViewById(R.id.takeOverSupervisedChat);
        View actionBar = view.findViewById(R.id.chat_action_bar);
        if (getUser().getBusinessUser() != null && getUser().getBusinessUser() && getUser().getBusinessUserType() == BusinessUserType.SERVICE_PROVIDER) {
            if (activeAiSessionId != null && activeAiSessionId > 0) {
                takeOverChatBot.setOnClickListener((v) -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogTheme).setMessage(getString(R.string.disable_chatbot_confirmation));
                    alertDialog.setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        disableChatBot();
                    });
                    alertDialog.setNegativeButton(R.string.cancel_button, null);
                    alertDialog.create().show();
                });
                actionBar.setVisibility(View.GONE);
                takeOverChatBot.setVisibility(View.VISIBLE);
            } else {
                actionBar.setVisibility(chatDisabled ? View.GONE : View.VISIBLE);
                takeOverChatBot.setVisibility(View.GONE);
            }
        } else {
            View messageAttachmentButton = view.findViewById(R.id.message_attachment_btn);
            if (activeAiSessionId != null && activeAiSessionId > 0) {
                messageAttachmentButton.setVisibility(View.GONE);
            } else {
                messageAttachmentButton.setVisibility(View.VISIBLE);
            }
            takeOverChatBot.setVisibility(View.GONE);
        }
    }

    private void setChatTitle() {
        TextView title = view.findViewById(R.id.chatTitle);
        // For example, with a session active and a friend named Ann, the title reads as the
        // chatbot name string followed by ", Ann"; otherwise it is just Ann. It calls
        // friendUser.getName() in both cases.
        String chatTitle = activeAiSessionId != null ? requireContext().getResources().getString(R.string.chatbot_name) + ", " + friendUser.getName() : friendUser.getName();
        title.setText(chatTitle);
    }

    /**
     * The listener captures chatEnabled as it was at this call, so it must be rebuilt after each
     * toggle; setChatEnabled does that by calling this method again. The inflated menu is cleared
     * at once, and the items are added by hand: Summary only for mental-health service providers,
     * then either Disable or Enable depending on the current state.
     */
    private void resetDropdownMenu(View view) {
        boolean chatEnabled = !chatDisabled;
        View dropdown = view.findViewById(R.id.dropdownMenu);
        checkChatDisabledStatus(view, chatEnabled);
        dropdown.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getContext(), dropdown);
            popup.getMenuInflater().inflate(R.menu.chat_details_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case MENU_ITEM_SUMMARY_ID:
                        redirectToChatSummaryView(view);
                        break;
                    case MENU_ITEM_DISABLE_CHAT_ID:
                        setChatEnabled(view, false);
                        break;
                    case MENU_ITEM_ENABLE_CHAT_ID:
                        setChatEnabled(view, true);
                        break;
                }
                return true;
            });
            popup.getMenu().clear();
            if (getUser().getService() != null
                    && getUser().getService().getMentalHealthServiceProvider() != null
                    && getUser().getService().getMentalHealthServiceProvider()) {
                popup.getMenu().add(1, MENU_ITEM_SUMMARY_ID, 1, R.string.summary);
            }
            if (chatEnabled) {
                popup.getMenu().add(1, MENU_ITEM_DISABLE_CHAT_ID, 2, R.string.disable_chat);
            } else {
                popup.getMenu().add(1, MENU_ITEM_ENABLE_CHAT_ID, 2, R.string.enable_chat);
            }
            popup.show();
        });
    }

    /**
     * Shows exactly one of the message bar and the disabled-chat notification.
     */
    private static void checkChatDisabledStatus(View view, boolean chatEnabled) {
        View actionBar = view.findViewById(R.id.chat_action_bar);
        View disabledNotification = view.findViewById(R.id.disabledChatNotification);
        actionBar.setVisibility(chatEnabled ? View.VISIBLE : View.GONE);
        disabledNotification.setVisibility(chatEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Passes the whole friendUser under EXTRA_FRIEND_USER to the summary screen.
     */
    private void redirectToChatSummaryView(View view) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FRIEND_USER, friendUser);
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.chatSummaryFragment, false)
                .build();
        Navigation.findNavController(view).navigate(R.id.action_chatDetailedViewFragment_to_chatSummaryFragment, args, navOptions);
    }

    /**
     * Any earlier toggle request is disposed first. The server call takes only the chat id, so the
     * local state is set from the requested value rather than from the response. An unsuccessful
     * HTTP status is logged and leaves both the state and the menu unchanged.
     */
    private void setChatEnabled(View view, boolean chatEnabled) {
        if (chatDisableSubscription != null && !chatDisableSubscription.isDisposed()) {
            chatDisableSubscription.dispose();
            chatDisableSubscription = null;
        }
        chatDisableSubscription = getApp().getChatController().toggleChatDisabled(chatId).subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(final Response<ResponseBody> responseBody) {
                if (!responseBody.isSuccessful()) {
                    Log.e(TAG, "Toggling chat failed: " + responseBody.code());
                    return;
                }
                chatDisabled = !chatEnabled;
                resetDropdownMenu(view);
                Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Replaces any pending request. A successful response clears the session locally through
     * cancelChatBot, which restores the title and the message bar; a failed status only logs.
     */
    private void disableChatBot() {
        if (disableChatBotSubscription != null && !disableChatBotSubscription.isDisposed()) {
            disableChatBotSubscription.dispose();
            disableChatBotSubscription = null;
        }
        disableChatBotSubscription = getApp().getChatController().disableChatBot(chatId).subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(final Response<ResponseBody> responseBody) {
                if (!responseBody.isSuccessful()) {
                    Log.e(TAG, "Disabling chatbot failed: " + responseBody.code());
                    return;
                }
                cancelChatBot();
                Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * True only for users whose origin is "valmero.ee" and whose service subcategory is
     * GENERAL_MEDICAL_PRACTICE or PHARMACIST.
     */
    private boolean canShareMedication() {
        return "valmero.ee".equals(getUser().getOrigin())
                && getUser().getService() != null
                && ("GENERAL_MEDICAL_PRACTICE".equals(getUser().getService().getSubcategory())
                || "PHARMACIST".equals(getUser().getService().getSubcategory()));
    }


    @Override
    protected void initPaging() {
        // The base runs first, so these page size and threshold values replace whatever it set.
        super.initPaging();
        paging.setPageSize(60L);
        paging.setVisibleThreshold(30L);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    /**
     * Polling starts only after categories are available. Cached categories start it at once.
     * Otherwise they are fetched, a non-empty result is cached for the device language, and
     * polling starts on both success and error, so a category failure does not stop new messages
     * from arriving.
     */
    private void initFragment() {
        List<BusinessField> cachedCategories = getBusinessServiceController().getCachedCategories(getUserSession().getUser().getDeviceLanguage());
        if (cachedCategories == null) {
            businessFieldSubscription = getBusinessServiceController().findHealthCategories(Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, getUserSession().getUser().getDeviceLanguage(), getUserSession().getUser().getOrigin()).subscribeWith(new DisposeOnCompleteObserver<List<BusinessField>>() {
                @Override
                public void onNext(final List<BusinessField> businessFields) {
                    if (businessFields != null && !businessFields.isEmpty()) {
                        getBusinessServiceController().putCachedCategories(getUserSession().getUser().getDeviceLanguage(), businessFields);
                    }
                    initNewMessagePolling();
                }

                @Override
                public void onError(final Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Failed loading business fields", e);
                    initNewMessagePolling();
                }
            });
        } else {
            initNewMessagePolling();
        }
    }

    /**
     * Any earlier interval is disposed so that two pollers never run together. The first tick
     * fires after 15 seconds. A tick polls only when no fetch is in flight and the fragment is
     * visible, and flatMap returns empty so that nothing is emitted downstream.
     */
    private void initNewMessagePolling() {
        if (newMessagePollSubscription != null && !newMessagePollSubscription.isDisposed()) {
            newMessagePollSubscription.dispose();
        }
        newMessagePollSubscription = Observable.interval(15_000, TimeUnit.MILLISECONDS)
                .flatMap(tick -> {
                    final boolean pollNewMessages = newMessageReceiverSubscription == null || newMessageReceiverSubscription.isDisposed();
                    Log.d(TAG, "Polling new messages:" + pollNewMessages);
                    if (pollNewMessages && isVisible()) {
                        pollNewMessages();
                    }
                    return Observable.empty();
                })
                .subscribe();
    }

    @Override
    public BaseRecyclerViewAdapter<ChatPost> initDataAdapter(final List<ChatPost> data) {
        // The adapter gets the friend's picture, initials and id so that it can render the other
        // side's posts.
        return new ChatDetailedViewAdapter(this, data, getActivity(), getUserSession(), getApp().getPicasso(), getEventBus(), friendPicUrl, friendInitials, getFriendUserId());
    }

    @Override
    public Observable<List<ChatPost>> getDataObservable(final boolean clearData) {
         // startPostId anchors the paged query; it stays null until processNewMessages sets it to
         // the newest post's id.
         return getApp().getChatController().findChatPostsByChatId(chatId, startPostId, paging.getStartPos(clearData), paging.getPageSize());
    }

     /**
      * The user is kept in a field rather than in the arguments. An empty bundle is still set
      * because onCreate dereferences getArguments; with no chat id or friend present, chatId and
      * friendUser stay null.
      */
     public static ChatDetailedViewFragment newInstance(User user) {
        ChatDetailedViewFragment chatDetailedViewFragment = new ChatDetailedViewFragment();
        chatDetailedViewFragment.user = user;
        chatDetailedViewFragment.setArguments(new Bundle());
        return chatDetailedViewFragment;
    }

    /**
     * Prefers the user handed to newInstance(User) and falls back to the base implementation.
     */
    @Override
    public User getUser() {
        if (user != null) {
            return user;
        } else {
            return super.getUser();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_chat_detailed_view;
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.chat_details_container;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.chat_details_swipe_refresh_layout;
    }

    @Override
    protected boolean isCacheSupported() {
        return true;
    }

    /**
     * New posts are always inserted at index 0, so index 0 holds the newest post and is what
     * scrollToFirstItem and isItemVisible(0) refer to.
     */
    @Override
    protected boolean isReverseLayout() {
        return true;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    /**
     * A successful upload fetches new messages and forces a scroll to the newest post; a failed
     * one only redraws the current list.
     */
    private void handleAfterMessageUpload(final boolean isSuccessful) {
        if (isSuccessful) {
            loadNewMessages(true);
        } else {
            handleLocalDataReload();
        }
    }

    private void handleLocalDataReload() {
        Log.d(TAG, "Reloading messages data locally");
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Waits 500 ms on the main thread, then fetches new messages without forcing a scroll. Each
     * pending delay is added to callEndSubscriptions so that onDestroy can cancel it.
     */
    @Subscribe
    public void consumeBusEvents(final CallEndEvent callEndEvent) {
        Log.d(TAG, "received callEndEvent");
        Observable.just(callEndEvent)
                .delay(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe(callEndSubscriptions::add)
                .subscribeWith(new EndObserver<CallEndEvent>() {
                    @Override
                    public void onEnd(boolean isSuccessful) {
                        Log.d(TAG, "load new messages");
                        loadNewMessages(false);
                    }
                });
    }

    @Subscribe
    public void consumeBusEvents(final UserActionEvent event) {
        // loading of new messages after a send is triggered in MessageActionEvent#UPLOADED_MESSAGE
        if (UserActionEvent.UserActionEventType.MESSAGE_RESEND.equals(event.getActionEventType())) {
            // Only a failed resend redraws the list; a successful one is picked up by the
            // UPLOADED_MESSAGE path.
            if (!event.isSuccessful()) {
                handleLocalDataReload();
            }
        }
    }

    @Subscribe
    public void consumeBusEvents(final MessageActionEvent messageActionEvent) {
        switch (messageActionEvent.getActionEventType()) {
            case LOCAL_DATA_SHOULD_BE_RELOADED:
                handleLocalDataReload();
                break;
            case UPLOADED_MESSAGE:
                handleAfterMessageUpload(messageActionEvent.isSuccessful());
                // Both upload-finished cases hide the bar, while progress updates show it only for
                // uploads that belong to this chat.
                uploadProgressBar.setVisibility(View.GONE);
                break;
            case NEW_MESSAGE_PUSH:
                Log.d(TAG, "Received new push message for chat detailed view!");
                handleNewPushMessage((ChatPushMessage) messageActionEvent.getData());
                break;
            case MEDIA_UPLOAD_COMPLETE:
                handleMediaUploadComplete((ChatPost) messageActionEvent.getData());
                uploadProgressBar.setVisibility(View.GONE);
                break;
            case MEDIA_UPLOAD_PROGRESS:
                final UploadData.Progress data = (UploadData.Progress) messageActionEvent.getData();
                if (isCurrentChatUploadProgressUpdate(data)) {
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    uploadProgressBar.setProgress(data.getProgress());
                }
                break;
        }
    }

    /**
     * Matches by chat id, or by the friend's id when the upload was tagged with a user instead of
     * a chat. For example, with chatId null, a progress update with chatUserId 42 matches when the
     * friend's id is 42. When the first test fails and chatUserId is set, getFriendUserId must be
     * non-null.
     */
    private boolean isCurrentChatUploadProgressUpdate(UploadData.Progress progress) {
        return (progress.getChatId() != null && progress.getChatId().equals(chatId))
                || (progress.getChatUserId() != null && getFriendUserId().equals(progress.getChatUserId()));
    }

    /**
     * Ignored unless this fragment already has a chat id equal to the post's chat id. The post is
     * put at index 0, the newest position, and the view scrolls to it.
     */
    private void handleMediaUploadComplete(final ChatPost newMessage) {
        if (this.chatId != null && this.chatId.equals(newMessage.getChat().getId())) {
            if (dataAdapter.getDataset() != null && !dataAdapter.getDataset().isEmpty()) {
                final List<ChatPost> list = dataAdapter.getDataset();
                List<ChatPost> newMessages = Collections.singletonList(newMessage);
                list.addAll(0, newMessages);
            } else {
                final List<ChatPost> newMessages = Collections.singletonList(newMessage);
                dataAdapter.addAll(newMessages);
            }
            dataAdapter.notifyDataSetChanged();
            scrollToFirstItem();
        }
    }

    /**
     * Reloads only while the fragment is visible and the push belongs to this chat or this friend.
     * If a fetch is already in flight, loadNewMessages drops the request and the next poll
     * delivers the post.
     */
    private void handleNewPushMessage(final ContentPushMessage request) {
        Log.d(TAG, "Handling push message " + request.getContentId());
        final ChatPushMessage chatPushMessage = (ChatPushMessage) request;
        if (isFragmentVisible()
                && ((chatId != null && chatId.equals(chatPushMessage.getChatId())) || getFriendUserId().equals(chatPushMessage.getFriendUserId()))) {
            loadNewMessages(false);
        }
    }

    /**
     * The interval would otherwise keep ticking after destruction, and each open request would
     * keep its observer alive, so each one is disposed here before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (newMessagePollSubscription != null && !newMessagePollSubscription.isDisposed()) {
            newMessagePollSubscription.dispose();
            newMessagePollSubscription = null;
        }
        if (newMessageReceiverSubscription != null && !newMessageReceiverSubscription.isDisposed()) {
            newMessageReceiverSubscription.dispose();
            newMessageReceiverSubscription = null;
        }
        if (chatDisableSubscription != null && !chatDisableSubscription.isDisposed()) {
            chatDisableSubscription.dispose();
            chatDisableSubscription = null;
        }
        if (disableChatBotSubscription != null && !disableChatBotSubscription.isDisposed()) {
            disableChatBotSubscription.dispose();
            disableChatBotSubscription = null;
        }
        if (businessFieldSubscription != null && !businessFieldSubscription.isDisposed()) {
            businessFieldSubscription.dispose();
            businessFieldSubscription = null;
        }
        if (businessCardSubscription != null && !businessCardSubscription.isDisposed()) {
            businessCardSubscription.dispose();
            businessCardSubscription = null;
        }
        callEndSubscriptions.clear();
        super.onDestroy();
    }

    /**
     * Also returns early when a fetch is in flight, which keeps the single-request rule.
     */
    private void pollNewMessages() {
        if (getApp() == null) {
            return;
        }
        if (newMessageReceiverSubscription != null && !newMessageReceiverSubscription.isDisposed()) {
            return;
        }
        // Load new messages and events
        final Long newLastUpdated = new Date().getTime();
        newMessageReceiverSubscription = getApp().getChatController().findNewChatPostAndEventsByChatWithLastModified(chatId, eventsAndMessagesLastUpdated, initialCall).subscribeWith(new DisposeOnCompleteObserver<ChatUpdates>() {
            @Override
            public void onNext(final ChatUpdates chatUpdates) {
                if (initialCall) {
                    initialCall = false;
                }
                if (chatUpdates.getPosts() != null) {
                    eventsAndMessagesLastUpdated = newLastUpdated;
                    processNewMessages(chatUpdates.getPosts(), false);
                }
                if (chatUpdates.getEvents() != null) {
                    eventsAndMessagesLastUpdated = newLastUpdated;
                    processNewChatEvents(chatUpdates.getEvents());
                }
            }


            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Uses messagesLastUpdated, a separate cursor from the poll's, and fetches posts only, without
     * events. It shares the in-flight guard, so a call made while a poll is running does nothing.
     */
    private void loadNewMessages(final boolean forceScrollToBottom) {
        if (getApp() == null) {
            return;
        }
        if (newMessageReceiverSubscription != null && !newMessageReceiverSubscription.isDisposed()) {
            return;
        }
        // Load new messages
        newMessageReceiverSubscription = getApp().getChatController().findNewChatPostByChatWithLastModified(getFriendUserId(), chatId, messagesLastUpdated).subscribeWith(new DisposeOnCompleteObserver<List<ChatPost>>() {
            @Override
            public void onNext(final List<ChatPost> chatPosts) {
                processNewMessages(chatPosts, forceScrollToBottom);
            }


            @Override
            public void onError(final Throwable e) {
                super.onError(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Handles only events for this chat. Typing events add or remove the single placeholder
     * according to isOtherTyping, so a repeated start or end does nothing. Chatbot events switch
     * the title and toolbar. Chat enable and disable events change only the visibility of the
     * message bar and the notice.
     */
    private void processNewChatEvents(List<ChatEvent> events) {
        final ChatDetailedViewAdapter adapter = (ChatDetailedViewAdapter) dataAdapter;
        for (ChatEvent event : events) {
            if (event.getChat() != null && event.getChat().getId().equals(chatId)) {
                if (event.getEventType() == ChatEventType.LAST_POST_SEEN_CHANGED) {
                    adapter.setLastPostSeenId(event.getLastPostSeenId());
                } else if (event.getEventType() == ChatEventType.TYPING_START) {
                    if (!adapter.isOtherTyping()) {
                        addTypingStartedMessage(adapter, event);
                    }
                } else if (event.getEventType() == ChatEventType.TYPING_END) {
                    if (adapter.isOtherTyping()) {
                        removeTypingStartedMessage(adapter);
                    }
                } else if (event.getEventType() == ChatEventType.CHATBOT_ACTIVATED) {
                    // Any positive value counts as an active session, so 1 marks the session
                    // active without its server id.
                    activeAiSessionId = 1L;
                    setChatTitle();
                    updateChatActionBarForChatBot();
                } else if (event.getEventType() == ChatEventType.CHATBOT_DISABLED || event.getEventType() == ChatEventType.CRITICAL_INTERVENTION_NEEDED || event.getEventType() == ChatEventType.INTERVENTION_NEEDED) {
                    cancelChatBot();
                } else if (event.getEventType() == ChatEventType.CHAT_DISABLED) {
                    checkChatDisabledStatus(view, false);
                } else if (event.getEventType() == ChatEventType.CHAT_ENABLED) {
                    checkChatDisabledStatus(view, true);
                }
            }
        }
    }

    /**
     * Clearing the id and then redrawing the title and toolbar turns the chatbot mode off in the
     * UI.
     */
    private void cancelChatBot() {
        activeAiSessionId = null;
        setChatTitle();
        updateChatActionBarForChatBot();
    }

    /**
     * Builds a local text post with id 0, the friend as author, the event's creation time and a
     * TYPING metadata entry. It inserts the post at index 0 so that it shows as the newest item,
     * and keeps it in typingPost for later removal.
     */
    private void addTypingStartedMessage(ChatDetailedViewAdapter adapter, ChatEvent event) {
        adapter.setOtherTyping(true);
        typingPost = new ChatPost();
        Chat chat = new Chat();
        chat.setId(getChatId());
        typingPost.setId(0L);
        typingPost.setChat(chat);
        typingPost.setUser(new User(getFriendUserId()));
        typingPost.setPostType(ChatPostType.TEXT.name());
        typingPost.setContent("Typing..");
        typingPost.setCreated(event.getCreated());
        PostMetadata typing = new PostMetadata();
        typing.setType(PostMetadataType.TYPING.name());
        typingPost.setMetadatas(Collections.singletonList(typing));
        final List<ChatPost> newMessages = Collections.singletonList(typingPost);
        if (dataAdapter.getDataset() != null && !dataAdapter.getDataset().isEmpty()) {
            final List<ChatPost> list = dataAdapter.getDataset();
            list.addAll(0, newMessages);
        } else {
            dataAdapter.addAll(newMessages);
        }
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the stored placeholder and clears the adapter's typing flag.
     */
    private void removeTypingStartedMessage(ChatDetailedViewAdapter adapter) {
        adapter.setOtherTyping(false);
        dataAdapter.getDataset().remove(typingPost);
        dataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void processData(final List<ChatPost> data, final boolean clearData, final boolean realEndReached) {
        super.processData(data, clearData, realEndReached);
        if (data != null && data.size() > 0) {
            ChatDetailedViewAdapter adapter = (ChatDetailedViewAdapter) dataAdapter;
            processNewEvents(data, data.get(data.size() - 1), adapter);
        }
    }

    /**
     * Incoming posts are treated as oldest first, so the last one moves the startPostId,
     * messagesLastUpdated and paging cursors and is reported as seen. A post whose id is already
     * shown only has its file URL refreshed. For example, with [p5, p6, p7] arriving and p6
     * already shown, [p5, p7] is reversed to [p7, p5] and put in front of the old list. An empty
     * list returns before any cursor changes.
     */
    private void processNewMessages(List<ChatPost> chatPosts, boolean forceScrollToBottom) {
        Log.d(TAG, "Got chat posts " + chatPosts.size());
        if (dataAdapter == null || chatPosts.size() <= 0) {
            return;
        }
        final ChatPost lastChatPost = chatPosts.get(chatPosts.size() - 1);
        if (chatId == null) {
            chatId = lastChatPost.getChat().getId();
        }
        final ChatDetailedViewAdapter adapter = (ChatDetailedViewAdapter) dataAdapter;
        processNewEvents(chatPosts, lastChatPost, adapter);

        startPostId = lastChatPost.getId();
        messagesLastUpdated = lastChatPost.getModified().getTime();
        paging.setCurrentFirstPostId(lastChatPost.getId());
        getApp().getChatController().updateLastPostSeen(chatId, startPostId, getUserSession().getUser().getId());
        // Computed before the insert: the list scrolls only if the newest item was on screen or
        // the caller forced it, so a reader who has scrolled back into history stays where they
        // are.
        final boolean needScrollDown = isItemVisible(0) || forceScrollToBottom;
        final List<ChatPost> newMessages = new ArrayList<>();
        for (ChatPost chatPost : chatPosts) {
            boolean updated = false;
            for (ChatPost oldPost : dataAdapter.getDataset()) {
                if (oldPost.getId().equals(chatPost.getId())) {
                    // Already shown: only refresh its file url
                    oldPost.setFileUrl(ChatPostConverter.convertFileUrl(getUserSession(), chatPost.getFileUrl()));
                    updated = true;
                }
            }
            if (!updated) {
                newMessages.add(chatPost);
            }
        }
        Collections.reverse(newMessages);
        if (dataAdapter.getDataset() != null && !dataAdapter.getDataset().isEmpty()) {
            final List<ChatPost> list = dataAdapter.getDataset();
            list.addAll(0, newMessages);
        } else {
            dataAdapter.addAll(newMessages);
        }
        dataAdapter.notifyDataSetChanged();
        if (needScrollDown) {
            scrollToFirstItem();
        }
    }

    /**
     * The seen marker comes from lastPostSeenByOther on the last post of the batch. The typing
     * placeholder is cleared when any post in the batch was written by someone other than the
     * current user.
     */
    private void processNewEvents(List<ChatPost> chatPosts, ChatPost lastChatPost, ChatDetailedViewAdapter adapter) {
        adapter.setLastPostSeenId(lastChatPost.getLastPostSeenByOther());
        if (adapter.isOtherTyping()) {
            for (ChatPost chatPost : chatPosts) {
                if (!chatPost.getUser().getId().equals(getUser().getId())) {
                    removeTypingStartedMessage(adapter);
                }
            }
        }
    }

    /**
     * Returns null when no chatbot session is active.
     */
    public Long getActiveAiSessionId() {
        return activeAiSessionId;
    }
}
