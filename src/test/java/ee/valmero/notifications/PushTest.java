/*
 * Drives FcmListenerService with data messages built the way FCM hands them over, and checks the
 * results through Robolectric's notification manager shadow, the bottom tabs and BackendStandIn's
 * request log. Before sign-in a push posts nothing. After it, a push posts a notification and
 * badges its tab, an instant-request push makes the open queue reload, and tapping a notification
 * opens the screen its intent names. A new token reaches the backend only when ShadowPlayServices
 * reports Play services as available.
 */
package ee.valmero.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import ee.valmero.R;
import ee.valmero.controller.UserController;
import ee.valmero.ui.BookingInstantRequestListFragment;
import ee.valmero.ui.BookingListFragment;
import ee.valmero.ui.ChatHistoryFragment;
import ee.valmero.ui.LoginFragment;
import ee.valmero.ui.MainActivity;
import ee.valmero.ui.Screens;
import ee.valmero.utils.NotificationUtil;
import standin.backend.BackendStandIn;

/** Pushes handed to FcmListenerService as FCM delivers them, and the taps on their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushesShowTheirNotificationAndBadgeTheirTabWithASessionAndNothingWithout() {
        Screens.freshBackend();
        // Launching without a session and waiting for the login screen means the first push
        // arrives while nobody is signed in.
        Screens.waitFor(Screens.launch(), LoginFragment.class);
        push("TYPE", "NEW_MESSAGE", "CONTENT_ID", "11", "CHAT_ID", "5", "AUTHOR", "Dr. Kask", "MESSAGE", "Hello");
        assertEquals(0, notifications().size());

        MainActivity activity = Screens.loggedInAsMari();
        ViewGroup chatTab = activity.findViewById(R.id.chatHistoryFragment);
        ViewGroup bookingsTab = activity.findViewById(R.id.bookingListFragment);
        // A badge adds one child view to the tab, so the child count before the push is the
        // baseline; the bookings tab below is compared against the same number.
        int unbadged = chatTab.getChildCount();
        push("TYPE", "NEW_MESSAGE", "CONTENT_ID", "11", "CHAT_ID", "5", "AUTHOR", "Dr. Kask", "MESSAGE", "Hello");
        Screens.waitUntil(() -> chatTab.getChildCount() == unbadged + 1);
        // Each kind of notification is posted under its fixed NotificationUtil id; the chat one
        // takes its title from AUTHOR and its long text from MESSAGE.
        Notification chat = notifications().getNotification(NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID);
        assertEquals("Dr. Kask", chat.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Hello", chat.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());

        push("TYPE", "BOOKING_NOTIFICATION", "CONTENT_ID", "7", "AUTHOR", "Dr. Kask", "BOOKING_STATUS", "CONFIRMED");
        Screens.waitUntil(() -> bookingsTab.getChildCount() == unbadged + 1);
        Notification booking = notifications().getNotification(NotificationUtil.BOOKING_NOTIFICATION_ID);
        assertEquals("Booking update", booking.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Dr. Kask updated your booking.", booking.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
    }

    @Test
    public void anInstantRequestPushReloadsTheProvidersOpenQueueAndClearsItsNotificationThere() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.emailLogin("dr.kask@example.com", "Test1234!");
        View queue = Screens.waitFor(activity, BookingInstantRequestListFragment.class).requireView();
        // a load in flight blocks the next one: the push comes once the first load is in
        Screens.waitUntil(() -> loadsOfTheQueue(backend) >= 1 && !queue.findViewById(R.id.progress).isShown());
        // Queue loads are counted from the backend's request log, so a count above this baseline
        // shows the push triggered a reload.
        long loads = loadsOfTheQueue(backend);
        push("TYPE", "NEW_INSTANT_BOOKING_REQUEST");
        Screens.waitUntil(() -> loadsOfTheQueue(backend) > loads);
        // The instant-request notification must be gone once the reload is in, since the queue
        // screen is the one open.
        Screens.waitUntil(() -> notifications().getNotification(NotificationUtil.BOOKING_INSTANT_REQUEST_NOTIFICATION_ID) == null);
    }

    private static long loadsOfTheQueue(BackendStandIn backend) {
        return backend.requests().stream().filter(r -> r.startsWith("GET /rest/booking/instant/request/pending")).count();
    }

    @Test
    public void tappingANotificationOpensItsScreen() {
        Screens.freshBackend();
        Screens.loggedInAsMari();
        push("TYPE", "NEW_MESSAGE", "CONTENT_ID", "11", "CHAT_ID", "5", "AUTHOR", "Dr. Kask", "MESSAGE", "Hello");
        // The two pushes use different notification ids, so both stay posted and each can be
        // tapped.
        push("TYPE", "BOOKING_NOTIFICATION", "CONTENT_ID", "7", "AUTHOR", "Dr. Kask");

        // tap starts a fresh MainActivity from the notification's saved intent, and waitFor
        // expects that activity to show the named fragment.
        Screens.waitFor(tap(NotificationUtil.CHAT_REQUEST_NOTIFICATION_ID), ChatHistoryFragment.class);
        Screens.waitFor(tap(NotificationUtil.BOOKING_NOTIFICATION_ID), BookingListFragment.class);
    }

    @Test
    @Config(shadows = PushTest.ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void aNewTokenReachesTheBackendWithTheDeviceIdOnlyWhenPlayServicesAreThere() {
        BackendStandIn backend = Screens.freshBackend();
        MainActivity activity = Screens.loggedInAsMari();
        FcmListenerService service = Robolectric.buildService(FcmListenerService.class).create().get();
        service.onNewToken("token-without-play-services");
        // The availability check runs off the main thread; waiting for exactly one such check
        // ensures the first token was judged while Play services were still missing.
        Screens.waitUntil(() -> ShadowPlayServices.backgroundChecks == 1);
        ShadowPlayServices.available = true;
        try {
            service.onNewToken("token-1");
            String deviceId = UserController.getDeviceId(activity);
            // asText(null) gives null until the device entry exists, so this polls until the
            // backend maps the device id to the new token.
            Screens.waitUntil(() -> "token-1".equals(backend.androidDevices("mari.maasikas@example.com").path(deviceId).asText(null)));
            // A single device entry shows that the token sent without Play services was not stored
            // anywhere.
            assertEquals(1, backend.androidDevices("mari.maasikas@example.com").size());
        } finally {
            // The flag is static, so it is put back even on failure, and later tests in this class
            // still see Play services as missing.
            ShadowPlayServices.available = false;
        }
    }

    /** The device's Play services: missing under Robolectric unless a test says they are there. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        static boolean available;
        static int backgroundChecks;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                backgroundChecks++;
            }
            return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    /** Hands a data message to the listener service as the host does. */
    private static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    /** Opens what the notification's content intent holds, as the system does on a tap. */
    private static MainActivity tap(int notificationId) {
        Notification notification = notifications().getNotification(notificationId);
        // The saved intent is the one the PendingIntent was made from; starting MainActivity with
        // it mirrors the system's handling of a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
