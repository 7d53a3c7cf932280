/*
 * Wraps the chat REST calls and the navigation into a chat screen. Query methods append a path,
 * often carrying a chat or user id, to getBaseUrl() and call ChatService. They return an
 * Observable that works on the IO scheduler and delivers on the main thread, and leave
 * subscription to the caller. selectChatByUser, updateLastPostSeen and receivedNewMessagePush
 * subscribe themselves instead. The first resolves the chat id when needed and then opens the
 * detail destination through startChatDetailedView. The second reports the last read post and only
 * logs the reply. The third re-posts a push message on the Otto event bus from the main thread.
 */
package ee.valmero.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.ChatService;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.ChatLastPostSeen;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.chat.ChatSelectedEvent;
import ee.valmero.model.chat.ChatUpdates;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.model.push.ChatPushMessage;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.SimpleEndlessObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ChatController extends BaseController {

    private final static String TAG = "ChatController";

    private final ChatService chatService;
    private final Bus eventBus;
    private final ApplicationEntryPoint app;

    public ChatController(final ChatService chatService, final Bus eventBus, final ApplicationEntryPoint app) {
        this.chatService = chatService;
        this.eventBus = eventBus;
        this.app = app;
    }

    public Observable<List<Chat>> findRecentChats(String nameFilter, Long startPostId, Long endPostId) {
        Observable<List<Chat>> chatObservable = chatService.findRecentChats(getBaseUrl() + "/rest/chat/recentWithNoChatsAppended", nameFilter, startPostId, endPostId);
        return chatObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<ChatPost>> findChatPostsByChatId(Long chatId, Long lastKnownId, Long startPostId, Long endPostId) {
        // The chat id goes into the path, while lastKnownId and the post range are passed as
        // separate service arguments.
        Observable<List<ChatPost>> chatPostsObservable = chatService.findChatPosts(getBaseUrl() + "/rest/chat/post/byChat/" + chatId, lastKnownId, startPostId, endPostId);
        return chatPostsObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @param friendUserId ID of another user (not the current one) which chatId is to be looked up
     * @param chatId       IDs of an existing chat (received after call to find chats)
     *                     If chatId is null then correct chatId is looked up from backend using `friendUserId`
     * @return List of new chat posts
     */
    public Observable<List<ChatPost>> findNewChatPostByChatWithLastModified(final Long friendUserId,
                                                                            final Long chatId,
                                                                            final Long lastModified) {
        // A null or non-positive chatId sends the lookup by the friend's user id, and lastModified
        // is ignored; for example, chatId 0 with friendUserId 7 requests .../byUser/7/new.
        if (chatId == null || chatId <= 0) {
            Observable<List<ChatPost>> observable = chatService.findNewChatPostByFriendUser(getBaseUrl() + "/rest/chat/post/byUser/" + friendUserId + "/new");
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            // lastKnownId is 0 only when lastModified is null, so exactly one of the two is
            // non-null. chatId 5 with lastModified null sends lastKnownId 0, while lastModified
            // 1000 sends lastKnownId null and 1000.
            Long lastKnownId = null;
            if (lastModified == null) {
                lastKnownId = 0l;
            }
            Observable<List<ChatPost>> observable = chatService.findNewChatPostByChatWithLastKnownId(getBaseUrl() + "/rest/chat/post/byChat/" + chatId + "/new", lastKnownId, lastModified);
            return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    public Observable<ChatUpdates> findNewChatPostAndEventsByChatWithLastModified(final Long chatId,
                                                                                  final Long lastModified,
                                                                                  boolean initialCall) {
        // The chat id goes into the path; lastModified and initialCall are passed unchanged as
        // separate arguments.
        Observable<ChatUpdates> observable = chatService.findNewChatPostsAndEventsByChatWithLastModified(
                getBaseUrl() + "/rest/chat/post/byChat/" + chatId + "/newWithEvents", lastModified, initialCall);
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> toggleChatDisabled(Long chatId) {
        // The service receives a Chat holding only its id; all its other fields are left unset.
        Chat tempChat = new Chat();
        tempChat.setId(chatId);
        Observable<Response<ResponseBody>> observable = chatService.toggleChatDisabled(getBaseUrl() + "/rest/chat/toggle/disabled", tempChat);
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Response<ResponseBody>> disableChatBot(Long chatId) {
        Chat tempChat = new Chat();
        tempChat.setId(chatId);
        // Same id-only Chat body as toggleChatDisabled, sent to the bot endpoint instead.
        Observable<Response<ResponseBody>> observable = chatService.disableChatBot(getBaseUrl() + "/rest/chat/bot/disabled", tempChat);
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void selectChatByUser(View view, User friendUser, Long chatId, boolean chatDisabled, Long activeAiSessionId, int resId) {
        // Delegates with null NavOptions, which makes startChatDetailedView use the two-argument
        // navigate call.
        selectChatByUser(view, friendUser, chatId, chatDisabled, activeAiSessionId, resId, null);
    }

    public void selectChatByUser(View view, User friendUser, Long chatId, boolean chatDisabled,
                                 Long activeAiSessionId, int resId, NavOptions navOptions) {
        // A known chat id opens the screen at once, synchronously. Only this branch copies
        // chatDisabled and activeAiSessionId from the arguments into the event.
        if (chatId != null) {
            Log.d(TAG, "Select chat: " + (friendUser != null ? friendUser.getId() : null) + " by chat " + chatId);
            ChatSelectedEvent event = new ChatSelectedEvent();
            event.setChatDisabled(chatDisabled);
            event.setChatId(chatId);
            event.setUser(friendUser);
            event.setActiveAiSessionId(activeAiSessionId);
            startChatDetailedView(view, event, resId, navOptions);
        } else {
            Log.d(TAG, "Select chat: " + (friendUser != null ? friendUser.getId() : null));
            // With neither a chat id nor a friend user, nothing happens besides the log line.
            if(friendUser != null){
                // The chat is looked up on the IO scheduler and navigation runs in onNext on the
                // main thread. The view must therefore still belong to a navigation host when the
                // reply arrives, because Navigation.findNavController throws otherwise.
                chatService.findChatWithFriendUserId(getBaseUrl() + "/rest/chat/withUser/" + friendUser.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposeOnCompleteObserver<Chat>() {
                                       @Override
                                       public void onNext(Chat chat) {
                                           Log.d(TAG, "Found chat for user ID=" + friendUser.getId() + ", chat ID=" + chat.getId());
                                           ChatSelectedEvent event = new ChatSelectedEvent();
                                           event.setChatId(chat.getId());

                                           // For AI chat counsellor the chat DTO has user property set
                                           if (chat.getPrivateChatFriend() != null) {
                                               event.setUser(chat.getPrivateChatFriend());
                                           } else {
                                               // Falls back to the user passed in when the reply
                                               // names no private chat friend.
                                               event.setUser(friendUser);
                                           }
                                           event.setActiveAiSessionId(chat.getActiveAiSessionId()); // for counsellor AI chat the active AI session ID is known

                                           startChatDetailedView(view, event, resId, navOptions);
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           // Errors go to the base observer's handling; no
                                           // navigation happens from this path.
                                           super.onError(e);
                                       }
                                   }
                        );
            }
        }
    }

    /**
     * Makes the same lookup that selectChatByUser makes, but returns the chat to the caller
     * instead of navigating.
     */
    public Observable<Chat> getChatByUserId(Long otherUserId) {
        Observable<Chat> chatObservable = chatService.findChatWithFriendUserId(getBaseUrl() + "/rest/chat/withUser/" + otherUserId);
        return chatObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ChatPost> startAiCounsellorChat() {
        return chatService.startAiCounsellorChat(getBaseUrl() + "/rest/chat/ai/counsellor/start").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ChatPost> startChatBotChat(Long chatbotUserId) {
        return chatService.startChatBotChat(getBaseUrl() + "/rest/chat/bot/" + chatbotUserId + "/start").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void startChatDetailedView(View view, ChatSelectedEvent message, int resId, NavOptions navOptions) {
        Bundle bundle = new Bundle();
        // putLong takes a primitive, so the optional ids are added only when non-null; unboxing a
        // null Long would throw.
        if (message.getChatId() != null) {
            bundle.putLong("CHAT_ID", message.getChatId());
        }
        if (message.getActiveAiSessionId() != null) {
            bundle.putLong("ACTIVE_AI_SESSION_ID", message.getActiveAiSessionId());
        }
        // CHAT_DISABLED is always written, and FRIEND_USER may be null. putSerializable accepting
        // getUser() means User is Serializable.
        bundle.putBoolean("CHAT_DISABLED", message.isChatDisabled());
        bundle.putSerializable("FRIEND_USER", message.getUser());
        if (navOptions == null) {
            Navigation.findNavController(view).navigate(resId, bundle);
        } else {
            Navigation.findNavController(view).navigate(resId, bundle, navOptions);
        }
    }

    public void updateLastPostSeen(Long chatId, Long chatPostId, Long userId) {
        // The request body is built from stub objects that hold only ids: a User, a Chat and a
        // ChatPost.
        ChatLastPostSeen chatLastPostSeen = new ChatLastPostSeen();
        chatLastPostSeen.setUser(new User(userId));

        Chat chat = new Chat();
        chat.setId(chatId);
        chatLastPostSeen.setChat(chat);

        ChatPost chatPost = new ChatPost();
        chatPost.setId(chatPostId);
        chatLastPostSeen.setChatPost(chatPost);

        Observable<Response<ResponseBody>> resp = chatService.updateLastPostSeen(getBaseUrl() + "/rest/chat/last/post/seen", chatLastPostSeen);
        // Subscribes here, so the call is fire-and-forget: success is only logged and failures go
        // to the base observer.
        resp.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                               @Override
                               public void onNext(Response<ResponseBody> r) {
                                   Log.d(TAG, "Chat last post seen updated");
                               }

                               @Override
                               public void onError(Throwable e) {
                                   super.onError(e);
                               }
                           }
                );
    }

    public void receivedNewMessagePush(ChatPushMessage chatPushMessage) {
        // Wrapping the push in Observable.just and observing on the main thread moves the bus post
        // onto the main thread, whichever thread delivers the push.
        Observable<ChatPushMessage> notificationsObservable = Observable.just(chatPushMessage);
        notificationsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleEndlessObserver<>((ChatPushMessage pushMessage) -> {
                    Log.d(TAG, "Send new message push event over bus");
                    eventBus.post(new MessageActionEvent(MessageActionEvent.MessageActionEventType.NEW_MESSAGE_PUSH, pushMessage));
                }));
    }

    /**
     * Gives BaseController the application object passed to the constructor.
     */
    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
