/*
 * Sends chat messages and chat events, and fetches mental-health consultant data, through
 * ChatService. Text messages follow a fixed sequence. A reload event is posted on the bus first,
 * then the request runs on the IO scheduler. When it ends, an UPLOADED_MESSAGE event with the sent
 * flag is posted on the main thread. Consultant calls return Observables to the caller. Message
 * and event sends subscribe internally and report only through the bus or the log.
 */
package ee.valmero.controller;

import static ee.valmero.model.event.MessageActionEvent.MessageActionEventType.LOCAL_DATA_SHOULD_BE_RELOADED;
import static ee.valmero.model.event.MessageActionEvent.MessageActionEventType.UPLOADED_MESSAGE;

import android.util.Log;

import androidx.annotation.NonNull;

import com.squareup.otto.Bus;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.ChatService;
import ee.valmero.model.MentalHealthConsultant;
import ee.valmero.model.User;
import ee.valmero.model.chat.ChatEvent;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.utils.EndObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class MessageController extends BaseController {

    private static final String TAG = "MessageController";

    private final Bus eventBus;
    private final ChatService chatService;
    private final ApplicationEntryPoint app;

    public MessageController(ChatService chatService, Bus eventBus, ApplicationEntryPoint app) {
        this.eventBus = eventBus;
        this.chatService = chatService;
        this.app = app;
    }


    /**
     * Builds a ChatPost holding only the target user and the text. The private overload uses the
     * user id to choose the URL.
     */
    public void sendTextMessage(Long userId, String content) {
        var post = new ChatPost();
        post.setUser(new User(userId));
        post.setContent(content);
        sendTextMessage(post);
    }

    private void sendTextMessage(final ChatPost post) {
        var textContent = post.getContent();
        Log.d(TAG, "Sending text message w/content=" + textContent);

        // Posted before the request starts, so listeners reload local data without waiting for the
        // server.
        eventBus.post(new MessageActionEvent(LOCAL_DATA_SHOULD_BE_RELOADED));

        // A fresh post carrying only the content is sent. The recipient travels in the URL, so the
        // user object is not part of the body.
        ChatPost postRequestBody = new ChatPost();
        postRequestBody.setContent(textContent);

        chatService.sendTextMessage(getBaseUrl() + "/rest/chat/post/update/forUser/" + post.getUser().getId(),
                postRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getChatPostSendObserver(post));
    }

    public void sendChatEvent(final ChatEvent chatEvent) {
        chatService.sendChatEvent(getBaseUrl() + "/rest/chat/event/",
                chatEvent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new EndObserver<ChatEvent>() {
                    @Override
                    public void onEnd(boolean isSent) {
                        Log.d(TAG, "Event sent: " + chatEvent.getEventType().name());
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });
    }

    public Observable<MentalHealthConsultant> getConsultantDetails() {
        return chatService.getConsultantDetails(getBaseUrl() + "/rest/chat/mental/health/consultant/with/chatbot")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<ChatPost>> talkToConsultant(final ChatPost chatPost) {
        return chatService.talkToConsultant(getBaseUrl() + "/rest/chat/post/consultant", chatPost)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @NonNull
    private EndObserver<ChatPost> getChatPostSendObserver(ChatPost post) {
        return new EndObserver<ChatPost>() {

            @Override
            public void onEnd(boolean sent) {
                eventBus.post(new MessageActionEvent(UPLOADED_MESSAGE, sent));
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
                // Keeping super.onComplete lets EndObserver's own completion handling run.
                super.onComplete();
            }
        };
    }

    @Override
    ApplicationEntryPoint getDocApp() {
        return app;
    }
}
