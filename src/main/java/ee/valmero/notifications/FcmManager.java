/*
 * Turns the data map of a push message into app actions. handleMessage reads the notification type
 * through PushMessage and dispatches it only while the application holds a user session. Pings
 * enqueue a network-bound PongWorker, and incoming calls start the call service. Bookings and chat
 * posts show a notification; chat posts also reach the chat controller, and bookings post a
 * UserActionEvent on the application's event bus from the main thread. One NotificationUtil is
 * built lazily and reused across messages.
 */
package ee.valmero.notifications;

import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.call.DocAppCallClient;
import ee.valmero.controller.SignalingController;
import ee.valmero.model.enums.UserAppPushNotificationType;
import ee.valmero.model.event.UserActionEvent;
import ee.valmero.model.push.BookingPushMessage;
import ee.valmero.model.push.ChatPushMessage;
import ee.valmero.model.push.IncomingCallPushMessage;
import ee.valmero.model.push.PushMessage;
import ee.valmero.utils.NotificationUtil;
import ee.valmero.utils.SimpleEndlessObserver;
import ee.valmero.worker.PongWorker;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FcmManager {
    private static final String TAG = "FcmManager";

    @Inject
    protected ApplicationEntryPoint context;

    @Inject
    protected SignalingController signalingController;

    /**
     * Created on first use by getNotificationUtil rather than injected, so it stays null until
     * some message needs a notification.
     */
    private NotificationUtil notificationUtil;

    @Inject
    public FcmManager() {
    }

    /**
     * Builds the NotificationUtil on the first call with the fixed id string and returns that same
     * object on every later call.
     */
    private NotificationUtil getNotificationUtil() {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil(context, "ValmeRoDefault");
        }
        return notificationUtil;
    }

    void handleMessage(Map<String, String> data) {
        Log.d(TAG, "Received push message!");
        handleMessageWithUserSessionLoaded(data);
    }

    private void handleMessageWithUserSessionLoaded(Map<String, String> data) {
        UserAppPushNotificationType notificationType = PushMessage.getNotificationType(data);
        // With no user session, every message type, pings included, is dropped without any action.
        if (context.getUserSession() != null) {
            // Types not listed in the cases below fall through the switch and do nothing.
            switch (notificationType) {
                case PING:
                    // The user's phone number becomes the worker's "endpoint" input.
                    triggerPongWorker(context.getUserSession().getUser().getPhoneNumber());
                    Log.d(TAG, "Send pong to signaling server: " + context.getUserSession().getUser().getPhoneNumber());
                    break;
                case INCOMING_CALL:
                    handleIncomingCall(data);
                    break;
                case BOOKING_NOTIFICATION:
                    handleBookingNotification(data);
                    break;
                case NEW_MESSAGE:
                case NEW_FAMILY_MESSAGE:
                    handleNewChatPost(data);
                    break;
                case NEW_INSTANT_BOOKING_REQUEST:
                    handleNewBookingInstantRequest();
            }
        }
    }

    /**
     * Enqueues a one-shot PongWorker that WorkManager runs only once a network connection exists,
     * so a ping that arrives offline is answered later rather than skipped.
     */
    private void triggerPongWorker(String endpoint) {
        Data inputData = new Data.Builder().putString("endpoint", endpoint).build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest pongWorkRequest = new OneTimeWorkRequest.Builder(PongWorker.class).setInputData(inputData).setConstraints(constraints).build();

        WorkManager.getInstance(context).enqueue(pongWorkRequest);
    }

    /**
     * The notification needs no payload data; afterwards a NEW_BOOKING_INSTANT_REQUEST event is
     * posted.
     */
    private void handleNewBookingInstantRequest() {
        Log.d(TAG, "New booking instant request");
        getNotificationUtil().displayNewBookingInstantRequestNotification();

        receivedNewBookingUserActionEvent(new UserActionEvent(UserActionEvent.UserActionEventType.NEW_BOOKING_INSTANT_REQUEST));
    }

    /**
     * Wraps the event in a single-item Observable so the event bus post happens on the Android
     * main thread, whatever thread delivered the push.
     */
    private void receivedNewBookingUserActionEvent(UserActionEvent userActionEvent) {
        Observable.just(userActionEvent)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SimpleEndlessObserver<>(userActionEvent1 -> {
                    Log.d(TAG, "Send new message push event over bus");
                    context.getEventBus().post(userActionEvent1);
                }));

    }

    private void handleBookingNotification(Map<String, String> data) {
        Log.d(TAG, "New booking notification");
        BookingPushMessage bookingPushMessage = new BookingPushMessage(data);
        getNotificationUtil().displayBookingNotification(bookingPushMessage);
        receivedNewBookingUserActionEvent(new UserActionEvent(UserActionEvent.UserActionEventType.NEW_BOOKING));
    }

    /**
     * No NotificationUtil call here; the parsed call data goes straight to DocAppCallClient.
     */
    private void handleIncomingCall(Map<String, String> dataMap) {
        IncomingCallPushMessage incomingCallData = new IncomingCallPushMessage(dataMap);
        Log.d(TAG, "Handling new incoming call push. Caller endpoint: %s" + incomingCallData.getCallerEndpoint());

        DocAppCallClient.startCallServiceFromNotification(context, incomingCallData);
    }

    /**
     * Shows the notification first, then passes the same ChatPushMessage to the chat controller.
     */
    private void handleNewChatPost(Map<String, String> dataMap) {
        ChatPushMessage chatPushMessage = new ChatPushMessage(dataMap);
        Log.d(TAG, "Handling new message push: " + chatPushMessage.toString());
        getNotificationUtil().showNewMessageNotification(chatPushMessage);
        context.getChatController().receivedNewMessagePush(chatPushMessage);
    }

}
