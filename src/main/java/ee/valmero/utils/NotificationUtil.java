/*
 * Builds and posts the app's system notifications for instant booking requests, bookings, chat
 * messages and calls, and maps file types to upload notification ids and titles. An instance holds
 * the app context and the NotificationManager, and its constructor registers a channel before any
 * notify call. Each public show or display method builds a PendingIntent that opens MainActivity
 * or CallClientActivity, passes it to a builder, and posts the result under a fixed id from the
 * constants below. A new notification of one kind therefore replaces the previous one of that
 * kind. The call builders are static so they can also be used without an instance.
 */
package ee.valmero.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.enums.ChatPostType;
import ee.valmero.model.enums.FileType;
import ee.valmero.model.push.BookingPushMessage;
import ee.valmero.model.push.ChatPushMessage;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.callclient.CallClientActivity;

import java.util.Date;

public class NotificationUtil {

    /**
     * Fixed ids counted down from Integer.MAX_VALUE. Each is also used as the PendingIntent
     * request code for its kind, so the values must stay distinct from each other.
     */
    public static final int CHAT_REQUEST_NOTIFICATION_ID = Integer.MAX_VALUE - 6;
    public static final int BOOKING_NOTIFICATION_ID = Integer.MAX_VALUE - 1;
    public static final int BOOKING_INSTANT_REQUEST_NOTIFICATION_ID = Integer.MAX_VALUE - 2;
    public static final int IN_CALL_NOTIFICATION_ID = Integer.MAX_VALUE - 3;
    private static final int PICTURE_UPLOAD_NOTIFICATION_ID = Integer.MAX_VALUE - 5;
    private static final int VIDEO_UPLOAD_NOTIFICATION_ID = Integer.MAX_VALUE - 4;
    /**
     * Extra key under which MainActivity intents carry the simple name of the fragment to open.
     */
    public static final String FRAGMENT_ID = "fragmentId";
    public static final String VALMERO_DEFAULT_CHANNEL = "ValmeRoDefault";
    public static final String VALMERO_CALLS_CHANNEL = "ValmeRoCalls";

    protected final ApplicationEntryPoint context;
    private final NotificationManager notificationManager;

    @SuppressWarnings("SameParameterValue")
    public NotificationUtil(ApplicationEntryPoint applicationContext, String notificationChannelId) {
        this.context = applicationContext;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering here means the channel exists before anything is posted to it. A null
        // channel id skips registration entirely.
        createNotificationChannel(notificationManager, context, notificationChannelId);
    }

    /**
     * Does nothing when the id is null. Otherwise it creates a high-importance channel named after
     * the app, with accent-colored lights and a vibration pattern. Only the calls channel gets the
     * " Calls" name suffix, and only the default channel gets the bundled whistling sound; any
     * other id keeps the channel's default sound.
     */
    public static void createNotificationChannel(NotificationManager notificationManager, Context context, @SuppressWarnings("SameParameterValue") String notificationChannelId) {
        if (notificationChannelId != null) {
            String channelName = context.getString(R.string.app_name);
            if (VALMERO_CALLS_CHANNEL.equals(notificationChannelId)) {
                channelName += " Calls";
            }
            String channelDescription = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(notificationChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            if (VALMERO_DEFAULT_CHANNEL.equals(notificationChannelId)) {
                AudioAttributes audioAttrs = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.whistling), audioAttrs);
            }
            // getSystemService can return null; in that case the channel is built but never
            // registered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Only VIDEO has its own id, and every other type shares the picture id, so all non-video
     * uploads update one notification. A null type throws NullPointerException from the switch.
     */
    public static int getFileUploadNotificationId(FileType fileType) {
        int notificationId;
        switch (fileType) {
            case VIDEO:
                notificationId = VIDEO_UPLOAD_NOTIFICATION_ID;
                break;
            default:
                notificationId = PICTURE_UPLOAD_NOTIFICATION_ID;
                break;
        }
        return notificationId;
    }

    /**
     * Uses the same split as the id lookup: VIDEO gets the videos string and any other type gets
     * the pictures string.
     */
    public static String getFileUploadNotificationTitle(Context context, FileType fileType) {
        int strId;
        switch (fileType) {
            case VIDEO:
                strId = R.string.notification_uploading_videos;
                break;
            default:
                strId = R.string.notification_uploading_pictures;
                break;
        }
        return context.getString(strId);
    }

    /**
     * Shared base for booking and chat notifications. It always targets the default channel,
     * whatever channel id the instance was built with. summaryText becomes both the collapsed
     * content text and the big-style summary, so a caller passing null must set the content text
     * itself if it wants one. bigText fills the expanded view, and auto-cancel removes the
     * notification once it is tapped.
     */
    private NotificationCompat.Builder buildNotification(String contentTitle, String tickerText, String bigText, String summaryText, long timestamp, PendingIntent resultPendingIntent) {
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.whistling);
        return new NotificationCompat.Builder(context, VALMERO_DEFAULT_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setChannelId(VALMERO_DEFAULT_CHANNEL)
                .setAutoCancel(true)
                .setWhen(timestamp)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLights(ContextCompat.getColor(context, R.color.colorAccent), 1500, 1000)
                .setSound(sound)
                .setContentTitle(contentTitle)
                .setTicker(tickerText)
                .setContentText(summaryText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(contentTitle)
                        .setSummaryText(summaryText)
                        .bigText(bigText))
                .setContentIntent(resultPendingIntent);
    }

    /**
     * Static so it works without an instance. It cancels whatever this app has posted under that
     * id.
     */
    public static void dismissNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public void displayNewBookingInstantRequestNotification() {
        notificationManager.notify(NotificationUtil.BOOKING_INSTANT_REQUEST_NOTIFICATION_ID, buildNewBookingInstantRequestNotification(createOpenRequestsPendingIntent()).build());
    }

    private PendingIntent createOpenRequestsPendingIntent() {
        Intent openRequestsIntent = new Intent(context, MainActivity.class);
        // PendingIntents that differ only in extras count as the same one. Giving each screen its
        // own request code keeps one screen's fragment extra from overwriting another's.
        openRequestsIntent.putExtra(FRAGMENT_ID, "BookingInstantRequestListFragment");
        return PendingIntent.getActivity(context, NotificationUtil.BOOKING_INSTANT_REQUEST_NOTIFICATION_ID, openRequestsIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder buildNewBookingInstantRequestNotification(PendingIntent resultPendingIntent) {
        String title = context.getString(R.string.app_name);
        String text = context.getResources().getString(R.string.notification_new_booking_instant_requests);
        // The summary is passed as null, so the content text is set again below to show the
        // message when collapsed. The ticker and the big text reuse the same string.
        NotificationCompat.Builder notification = buildNotification(title, text, text, null, new Date().getTime(), resultPendingIntent);
        notification.setContentText(text);
        return notification;
    }

    public void displayBookingNotification(BookingPushMessage bookingPushMessage) {
        notificationManager.notify(NotificationUtil.BOOKING_NOTIFICATION_ID, buildBookingNotification(createOpenBookingsPendingIntent(), bookingPushMessage).build());
    }

    private PendingIntent createOpenBookingsPendingIntent() {
        Intent openRequestsIntent = new Intent(context, MainActivity.class);
        openRequestsIntent.putExtra(FRAGMENT_ID, "BookingListFragment");
        return PendingIntent.getActivity(context, NotificationUtil.BOOKING_NOTIFICATION_ID, openRequestsIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    private NotificationCompat.Builder buildBookingNotification(PendingIntent resultPendingIntent, BookingPushMessage bookingPushMessage) {
        String title = context.getString(R.string.notification_booking_title);
        // The booking text resource is a format string, and its first placeholder receives the
        // push message's author.
        String notificationText = String.format(context.getResources().getString(R.string.notification_booking_text), bookingPushMessage.getAuthor());
        NotificationCompat.Builder notification = buildNotification(title, notificationText, notificationText, null, new Date().getTime(), resultPendingIntent);
        notification.setContentText(notificationText);
        return notification;
    }

    /**
     * The in-call notification is ongoing, so it cannot be swiped away and is removed by this
     * cancel.
     */
    public void dismissInCallNotification() {
        notificationManager.cancel(NotificationUtil.IN_CALL_NOTIFICATION_ID);
    }

    public void showInCallNotification(String calleeFullName, String calleePhoneNumber, boolean isIncomingCall, String notificationChannelId) {
        notificationManager.notify(NotificationUtil.IN_CALL_NOTIFICATION_ID, buildInCallNotification(calleeFullName, calleePhoneNumber, isIncomingCall, notificationChannelId).build());
    }

    private NotificationCompat.Builder buildInCallNotification(String calleeFullName, String calleePhoneNumber, boolean isIncomingCall, String notificationChannelId) {
        return buildInCallNotification(context, calleeFullName, calleePhoneNumber, isIncomingCall, notificationChannelId);
    }

    /**
     * A null callee name falls back to a generic title. An incoming call gets answer and decline
     * actions; otherwise there is a single end-call action. Decline and end both send the
     * ACTION_END_CALL action. Tapping the body opens CallClientActivity with the phone number.
     */
    public static NotificationCompat.Builder buildInCallNotification(Context context, String calleeFullName, String calleePhoneNumber, boolean isIncomingCall, String notificationChannelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                .setSmallIcon(R.drawable.call_notification_icon)
                .setContentTitle(calleeFullName == null ? context.getString(R.string.notification_in_call_title) : calleeFullName)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(createOpenCallActivityPendingIntent(context, calleePhoneNumber));
        if (isIncomingCall) {
            builder.addAction(R.drawable.call_answer, context.getString(R.string.call_btn_answer_call), createPendingIntent(context, "ACTION_ANSWER_CALL", calleePhoneNumber))
                    .addAction(R.drawable.call_decline_white, context.getString(R.string.call_btn_decline_call), createPendingIntent(context, "ACTION_END_CALL", calleePhoneNumber));
        } else {
            builder.addAction(R.drawable.call_decline_white, context.getString(R.string.call_btn_end_call), createPendingIntent(context, "ACTION_END_CALL", calleePhoneNumber));
        }
        return builder;
    }

    /**
     * All call intents share the IN_CALL request code, but the action string is part of intent
     * matching. As a result, answer, end and the action-less content intent stay separate
     * PendingIntents. FLAG_UPDATE_CURRENT swaps in the latest phone number extra when a matching
     * PendingIntent already exists, and a null number leaves the extra out.
     */
    private static PendingIntent createPendingIntent(Context context, String action, String calleePhoneNumber) {
        Intent answerCallIntent = new Intent(context, CallClientActivity.class);
        if (calleePhoneNumber != null) {
            answerCallIntent.putExtra("EXTRA_PHONE_NUMBER", calleePhoneNumber);
        }
        answerCallIntent.setAction(action);
        // NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP reuses a
        // CallClientActivity already on top of the stack. NO_HISTORY keeps the activity off the
        // back stack once the user leaves it.
        answerCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return PendingIntent.getActivity(context, NotificationUtil.IN_CALL_NOTIFICATION_ID, answerCallIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createOpenCallActivityPendingIntent(Context context, String calleePhoneNumber) {
        Intent startIntent = new Intent(context, CallClientActivity.class);
        if (calleePhoneNumber != null) {
            startIntent.putExtra("EXTRA_PHONE_NUMBER", calleePhoneNumber);
        }
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        return PendingIntent.getActivity(context, NotificationUtil.IN_CALL_NOTIFICATION_ID, startIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the built in-call notification without posting it, leaving the posting to the
     * caller.
     */
    public Notification getInCallNotification(String calleeFullName, String calleePhoneNumber, boolean isIncomingCall, String notificationChannelId) {
        return buildInCallNotification(calleeFullName, calleePhoneNumber, isIncomingCall, notificationChannelId).build();
    }

    public void showNewMessageNotification(final ChatPushMessage pushMessage) {
        NotificationCompat.Builder notificationBuilder = buildMessageNotification(pushMessage, createNewActionPendingIntent());
        // Every chat message uses one id, so each new message notification replaces the previous
        // one instead of stacking.
        notificationManager.notify(NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID, notificationBuilder.build());
    }

    private PendingIntent createNewActionPendingIntent() {
        Intent openChatIntent = new Intent(context, MainActivity.class);
        openChatIntent.putExtra(FRAGMENT_ID, "ChatHistoryFragment");
        return PendingIntent.getActivity(context, NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID, openChatIntent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The body text is chosen in order: the voice flag first, then the post type compared with the
     * enum constant names, and otherwise the raw message. For example, a non-voice post with type
     * "PICTURE" shows the picture string. The notification time comes from the message's creation
     * date, which must be non-null. Because the summary is null and the content text is not set
     * again, the text appears only through the big-text style.
     */
    private NotificationCompat.Builder buildMessageNotification(ChatPushMessage pushMessage, PendingIntent resultPendingIntent) {
        String author = pushMessage.getAuthor();
        String message = pushMessage.isVoice() ? context.getString(R.string.notification_new_message_voice)
                : ChatPostType.PICTURE.name().equals(pushMessage.getPostType()) ? context.getString(R.string.notification_new_message_picture)
                : ChatPostType.VIDEO.name().equals(pushMessage.getPostType()) ? context.getString(R.string.notification_new_message_video)
                : ChatPostType.DOCUMENT.name().equals(pushMessage.getPostType()) ? context.getString(R.string.notification_new_message_document)
                : pushMessage.getMessage();
        String ticker = context.getString(R.string.notification_new_message_ticker, author);
        return buildNotification(author, ticker, message, null, pushMessage.getCreated().getTime(), resultPendingIntent);
    }

}
