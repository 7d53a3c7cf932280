/*
 * Runs the app's call flows end to end under Robolectric, against the backend and a signalling
 * server whose connected peers act as the other party. Setup starts both, lets the signalling side
 * look users up in the backend, grants the call permissions and gives every tone a long clip.
 * Robolectric only records the services and activities the app starts, so the host-side helpers
 * (runCallService, awaitStarted, idle) build the call service and call screens from the recorded
 * intents and move the main looper on in 100 ms steps while waiting for peer messages. The
 * callService and peer fields carry one test's service and remote party to the teardown.
 */
package ee.valmero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import com.elbefen.avtest.CallTestActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

import ee.valmero.R;
import ee.valmero.call.CallService;
import ee.valmero.notifications.FcmListenerService;
import ee.valmero.ui.feedback.FeedbackActivity;
import ee.valmero.ui.feedback.FeedbackSuccessFragment;
import ee.valmero.ui.feedback.FeedbackUserFragment;
import ee.valmero.ui.feedback.FeedbackUserSessionFragment;
import ee.valmero.ui.callclient.CallClientActivity;
import standin.backend.BackendStandIn;
import standin.backend.CallApi;
import standin.signal.SignalPeer;
import standin.signal.SignalStandIn;

/** The call jobs from the app's start, against the backend and signalling stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * The patient's and the doctor's phone numbers, which the signalling side uses as call
     * endpoints.
     */
    private static final String MARI_PHONE = "+37255510001";
    private static final String KASK_PHONE = "+37255520001";

    /** The caller's offer: one audio and one video section, as a WebRTC client writes it. */
    private static final String OFFER = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:1\r\na=sendrecv\r\na=rtpmap:96 VP8/90000\r\n";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by runCallService and destroyed after each test; while it is null, dial starts the
     * service first.
     */
    private ServiceController<CallService> callService;
    /**
     * The remote party of the current test; closed after it, and null in tests that never connect
     * one.
     */
    private SignalPeer peer;

    @Before
    public void standIns() {
        BackendStandIn backend = Screens.freshBackend();
        // Starting and then resetting clears calls and peers left by earlier tests.
        SignalStandIn.start();
        SignalStandIn.reset();
        // The signalling side looks users up by id; each backend record is mapped to its phone
        // number, names and SIP password, and an unknown id gives null.
        SignalStandIn.setUserLookup(id -> {
            ObjectNode u = backend.user(id);
            return u == null ? null : new SignalStandIn.User(id, u.path("phoneNumber").asText(),
                    u.path("firstname").asText(), u.path("lastname").asText(), u.path("sipPassword").asText());
        });
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // The ring and ringback tones: Robolectric's media player plays what it is told about. Each end of a
        // looping clip doubles its pending end events there, so a tone lasts longer than any clock move here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    @After
    public void stop() {
        // Both fields are checked for null because several tests set up only one of them or
        // neither.
        if (peer != null) {
            peer.close();
        }
        if (callService != null) {
            callService.destroy();
        }
    }

    @Test
    public void providerCallsThePatientFromTheChatSheAcceptsTheyTalkAndHangUp() {
        // The patient's peer connects before dialling, so the doctor's call finds her online.
        peer = SignalStandIn.connectPeer(1001, MARI_PHONE, "Mari", "Maasikas");
        MainActivity main = chatAsDrKask();
        CallClientActivity call = dial(main);

        // The doctor's request must name his own endpoint and be audio-only, since dial picks the
        // audio call.
        JsonNode request = peer.await("requestCall", 10000, this::idle);
        assertEquals(KASK_PHONE, request.path("user").path("endpoint").asText());
        assertTrue(request.path("audioOnly").asBoolean());
        assertEquals("Calling…", status(call));
        // The peer accepts, the app sends its RTC offer, and the peer answers with an SDP built
        // from that offer; a status of 00:00:01 to 00:00:09 then shows the call connected and
        // timed.
        peer.acceptCall();
        JsonNode offer = peer.await("rtcOffer", 10000, this::idle);
        peer.sendAnswer(offer.path("offer").path("sdp").asText());
        Screens.waitUntil(() -> status(call).matches("00:00:0[1-9]"));
        assertEquals(5, callService.get().getCurrentCallState());

        call.findViewById(R.id.llHangUp).performClick();
        // Hanging up a connected call must reach the peer as NORMAL_CLEARING.
        assertEquals("NORMAL_CLEARING", peer.await("callEnded", 10000, this::idle).path("callResolution").path("description").asText());
        Screens.waitUntil(() -> status(call).startsWith("Call ended"));
        // the chat left open behind the call screen reloads its posts on the call's end
        Screens.waitUntil(() -> BackendStandIn.start().requests().stream().anyMatch(r -> r.matches("GET /rest/chat/post/byChat/\\d+/new")));
        // Two seconds of looper time let the app start MainActivity after the call, and the
        // rebuilt activity must open on the chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity after = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        Screens.waitFor(after, ChatDetailedViewFragment.class);
    }

    @Test
    public void aCallDialledBeforeCallPermissionsAreGrantedGoesToTheChosenPatientOnceTheyAre() {
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        // The permissions are denied first, so tapping the call button has to ask for them instead
        // of dialling.
        shadowOf(app).denyPermissions(permissions);
        MainActivity main = chatAsDrKask();
        Screens.click(main, R.id.startCall);
        idle();
        shadowOf(app).grantPermissions(permissions);
        // Robolectric does not deliver permission results, so the activity's handler is called
        // directly with all three granted (0 is PERMISSION_GRANTED); the app then shows the
        // call-type dialog.
        main.onRequestPermissionsResult(3, permissions, new int[]{0, 0, 0});
        ((AlertDialog) waitForDialog(main).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The pending dial must reach the patient chosen in the chat once the permissions are in.
        assertEquals(MARI_PHONE, awaitStarted(CallClientActivity.class).getStringExtra(CallClientActivity.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void aPingPushMakesThePongWorkerReportThePatientAvailableToTheSignalHost() {
        // The host's validated network, and the app's default process (named after the package, which Robolectric
        // leaves out of ApplicationInfo) with its manifest's providers, as Android starts it: WorkManager starts there.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Marks the active network as having internet access and as validated.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "ee.valmero.androidx-startup");
        Screens.loggedInAsMari();
        // A PING push must lead to a status-available POST for the patient's number on the signal
        // host.
        push("TYPE", "PING");
        Screens.waitUntil(() -> BackendStandIn.start().requests().contains("POST signal:/rest/user/" + MARI_PHONE + "/status/available"));
    }

    // The app ignores a second dial within 2 s (real time) of the last: each branch gets its own call client.
    @Test
    public void aCallToAnOfflinePatientEndsAsUnavailable() {
        // No peer is connected in this test, so the patient is offline and the call ends as
        // unavailable.
        CallClientActivity offline = dial(chatAsDrKask());
        Screens.waitUntil(() -> status(offline).startsWith("The user is not available"));
    }

    @Test
    public void aRingingCallCanBeCancelled() {
        peer = SignalStandIn.connectPeer(1001, MARI_PHONE, "Mari", "Maasikas");
        CallClientActivity cancelled = dial(chatAsDrKask());
        peer.await("requestCall", 10000, this::idle);
        // Hanging up before the peer accepts must reach it as ORIGINATOR_CANCEL.
        cancelled.findViewById(R.id.llHangUp).performClick();
        assertEquals("ORIGINATOR_CANCEL", peer.await("callEnded", 10000, this::idle).path("callResolution").path("description").asText());
        Screens.waitUntil(() -> status(cancelled).startsWith("Call ended"));
    }

    @Test
    public void anUnansweredCallEndsAfterTheRingingTimeout() {
        peer = SignalStandIn.connectPeer(1001, MARI_PHONE, "Mari", "Maasikas");
        CallClientActivity unanswered = dial(chatAsDrKask());
        peer.await("requestCall", 10000, this::idle);
        // 71 seconds of main-looper time run past the ringing timeout with no answer, so the call
        // ends as PROGRESS_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
        assertEquals("PROGRESS_TIMEOUT", peer.await("callEnded", 10000, this::idle).path("callResolution").path("description").asText());
        Screens.waitUntil(() -> status(unanswered).startsWith("Call ended"));
    }

    @Test
    public void answerAndHangUpCommandsBroadcastToTheCallClientReachTheCall() {
        Screens.loggedInAsMari();
        CallClientActivity call = ringFrom(1101, KASK_PHONE, "Kristjan", "Kask");
        // Command 0 answers; the peer then offers, the app answers, and the timer starts, just as
        // after a tap on answer.
        command(0);
        peer.await("callAccepted", 10000, this::idle);
        peer.sendOffer(OFFER);
        peer.await("rtcAnswer", 10000, this::idle);
        Screens.waitUntil(() -> status(call).matches("00:00:0[1-9]"));
        // Command 2 hangs up the connected call, which the peer sees as NORMAL_CLEARING.
        command(2);
        assertEquals("NORMAL_CLEARING", peer.await("callEnded", 10000, this::idle).path("callResolution").path("description").asText());
        Screens.waitUntil(() -> status(call).startsWith("Call ended"));
    }

    @Test
    public void theAvSelfTestFromTheChatReachesTheSignalAndTurnServersAndItsLogIsUploaded() {
        MainActivity main = Screens.loggedInAsMari();
        openChatWith(main, "Much better, thank you!");
        Screens.click(main, R.id.avTest);
        // The self-test activity is built from the intent the app started and kept as a
        // controller, so it can be torn down later.
        ActivityController<CallTestActivity> test = Robolectric.buildActivity(CallTestActivity.class,
                awaitStarted(CallTestActivity.class)).setup();
        TextView network = test.get().findViewById(R.id.network_text);
        Screens.waitUntil(() -> network.getText().toString().equals("Network connection is good."));
        // Waits for at least one avTestLogs entry recorded by the call API before tearing the
        // activity down.
        Screens.waitUntil(() -> !CallApi.sent(1001, "avTestLogs").isEmpty());
        test.pause().stop().destroy();
        // The first uploaded log entry must be the START state.
        assertEquals("START", CallApi.sent(1001, "avTestLogs").get(0).path("state").asText());
    }

    @Test
    public void anIncomingCallPushRingsThePatientWhoAnswersTalksUntilTheDoctorHangsUpAndThenDeclinesTheNext() {
        Screens.loggedInAsMari();
        CallClientActivity call = ringFrom(1101, KASK_PHONE, "Kristjan", "Kask");
        // The call service's foreground notification carries the caller's full name as its title.
        assertEquals("Kristjan Kask", shadowOf(callService.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));
        talk(call);
        // The remote side hangs up this time, and the app must end the call on its own.
        peer.hangUp(null);
        Screens.waitUntil(() -> status(call).startsWith("Call ended"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the call the app reopens MainActivity on the chat fragment.
        assertEquals("ChatDetailedViewFragment", nextStarted(MainActivity.class).getStringExtra("fragmentId"));

        peer.requestCall(MARI_PHONE, false);
        CallClientActivity second = Robolectric.buildActivity(CallClientActivity.class,
                awaitStarted(CallClientActivity.class)).setup().get();
        Screens.waitUntil(() -> status(second).equals("Incoming video call"));
        // Hanging up while the call still rings declines it, which the peer sees as DECLINED.
        second.findViewById(R.id.llHangUp).performClick();
        assertEquals("DECLINED", peer.await("callEnded", 10000, this::idle).path("callResolution").path("code").asText());
        Screens.waitUntil(() -> status(second).startsWith("Call ended"));
        assertEquals("ChatDetailedViewFragment", nextStarted(MainActivity.class).getStringExtra("fragmentId"));

        // During a GSM call an app call is hung up at once, without ringing.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        peer.requestCall(MARI_PHONE, false);
        peer.await("callEnded", 10000, this::idle);
        // No activity was started, so no call screen opened for the call that came in during the
        // GSM call.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterACallOfOverFiveMinutesThePatientRatesThePsychologistAndTheSession() {
        Screens.loggedInAsMari();
        CallClientActivity call = ringFrom(1102, "+37255520002", "Eva", "Ehala");
        talk(call);
        // 301 seconds of looper time take the timer past five minutes, so its text starts with
        // "00:05:0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertEquals("00:05:0", status(call).substring(0, 7));
        peer.hangUp(null);
        Screens.waitUntil(() -> status(call).startsWith("Call ended"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                nextStarted(FeedbackActivity.class)).setup().get();
        // Feedback first asks for a rating of the caller, shown by name, and then whether the
        // session helped; the two ratings arrive in that order.
        Screens.waitUntil(() -> feedback.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof FeedbackUserFragment);
        assertTrue(Screens.texts(feedback.findViewById(R.id.fragmentHolder)).contains("Eva Ehala"));
        feedback.findViewById(R.id.star4).performClick();
        feedback.findViewById(R.id.submitButton).performClick();
        Screens.waitUntil(() -> feedback.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof FeedbackUserSessionFragment);
        feedback.findViewById(R.id.buttonYes).performClick();
        Screens.waitUntil(() -> feedback.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof FeedbackSuccessFragment);
        List<JsonNode> ratings = CallApi.sent(1102, "ratings");
        assertEquals(2, ratings.size());
        assertEquals(4, ratings.get(0).path("rating").asInt());
        assertTrue(ratings.get(1).path("curingSessionHelped").asBoolean());
        // Closing the success screen returns to the chat.
        feedback.findViewById(R.id.fragmentHolder).findViewById(R.id.closeButton).performClick();
        assertEquals("ChatDetailedViewFragment", nextStarted(MainActivity.class).getStringExtra("fragmentId"));
    }

    /** Dr. Kask logs in and opens his chat with Mari. */
    private static MainActivity chatAsDrKask() {
        // The doctor's first screen after login is the instant booking request list.
        MainActivity main = loggedInAs("dr.kask@example.com", BookingInstantRequestListFragment.class);
        openChatWith(main, "Much better, thank you!");
        return main;
    }

    private static void openChatWith(MainActivity main, String lastPost) {
        main.findViewById(R.id.chatHistoryFragment).performClick();
        ChatHistoryFragment history = Screens.waitFor(main, ChatHistoryFragment.class);
        // The chat is found in the history list by the text of its last post.
        Screens.rowContaining(history.requireView(), lastPost).findViewById(R.id.list_item_title).performClick();
        Screens.waitFor(main, ChatDetailedViewFragment.class);
    }

    /** The chat's call button, an audio call chosen: the call screen the app opens. */
    private CallClientActivity dial(MainActivity main) {
        Screens.click(main, R.id.startCall);
        // Only the first dial of a test starts the call service, and then waits until the doctor's
        // endpoint is online; later dials reuse the running service.
        if (callService == null) {
            runCallService();
            assertTrue(SignalStandIn.awaitOnline(KASK_PHONE, 10000, this::idle));
        }
        // The call-type dialog appears after the tap; its negative button chooses the audio call.
        DialogFragment choose = waitForDialog(main);
        ((AlertDialog) choose.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        return Robolectric.buildActivity(CallClientActivity.class, awaitStarted(CallClientActivity.class)).setup().get();
    }

    /** An INCOMING_CALL push, the call service it starts, then the caller's requestCall: the call screen rings. */
    private CallClientActivity ringFrom(long callerId, String callerPhone, String firstName, String lastName) {
        // The push carries the caller's names and endpoint; the service it starts must bring the
        // patient online before the peer's request can ring her.
        push("TYPE", "INCOMING_CALL", "CALL_FIRSTNAME", firstName, "CALL_LASTNAME", lastName, "CALL_ENDPOINT", callerPhone);
        runCallService();
        assertTrue(SignalStandIn.awaitOnline(MARI_PHONE, 10000, this::idle));
        peer = SignalStandIn.connectPeer(callerId, callerPhone, firstName, lastName);
        peer.requestCall(MARI_PHONE, false);
        CallClientActivity call = Robolectric.buildActivity(CallClientActivity.class,
                awaitStarted(CallClientActivity.class)).setup().get();
        Screens.waitUntil(() -> status(call).equals("Incoming video call"));
        return call;
    }

    /** Answers the ringing call; the caller sends its offer, the app answers: connected, the timer runs. */
    private void talk(CallClientActivity call) {
        call.findViewById(R.id.llAnswer).performClick();
        peer.await("callAccepted", 10000, this::idle);
        peer.sendOffer(OFFER);
        peer.await("rtcAnswer", 10000, this::idle);
        Screens.waitUntil(() -> status(call).matches("00:00:0[1-9]"));
    }

    /** A call command as another app broadcasts it: 0 answer, 1 make a call, 2 hang up. */
    private void command(int action) {
        // The action travels as a byte extra in an in-process broadcast; idle lets the receiver
        // and what it starts run.
        app.sendBroadcast(new Intent("com.elbefen.callclient.receiver.CallServiceCommandsReceiver").putExtra("extra_action", (byte) action));
        idle();
    }

    /**
     * Takes key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException; the FCM
     * service is built and its handler called directly, as a delivered message would.
     */
    private static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            message.addData(keyValues[i], keyValues[i + 1]);
        }
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(message.build());
    }

    /** Waits until the app has started an activity of that class (the system would open it) and gives its intent. */
    private Intent awaitStarted(Class<?> type) {
        // Recorded activity intents are drained until one of the class turns up; non-matching ones
        // are dropped, so a call screen recorded before a MainActivity is lost to a later search
        // for it.
        Intent[] found = new Intent[1];
        Screens.waitUntil(() -> {
            for (Intent in; found[0] == null && (in = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(in.getComponent().getClassName()) ? in : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    // ------------------------------------------------------------------ the host's part

    private void idle() {
        // Each step runs 100 ms of main-looper time, which lets posted work and delays the app set
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Creates the call service the app started, as Android does, and lets the app's bindService reach it. */
    private void runCallService() {
        Intent started = null;
        // Polls up to 100 times, that is ten seconds of looper time, for the service the app
        // started.
        for (int i = 0; i < 100 && started == null; i++) {
            idle();
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the app started no service", started);
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        callService = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
        // Binds the component name to the created service's binder, so the app's bindService
        // receives this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
                callService.get().onBind(started));
    }

    /** The latest activity intent for that class the app started (the system would open it). */
    private Intent nextStarted(Class<?> type) {
        // Same search as awaitStarted, so it also drops older intents of other classes.
        return awaitStarted(type);
    }

    private static DialogFragment waitForDialog(MainActivity main) {
        DialogFragment[] found = new DialogFragment[1];
        // Both the tagged fragment and its dialog must exist, since the dialog is created after
        // the fragment is added.
        Screens.waitUntil(() -> (found[0] = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("DIALOG_CHOOSE_CALL_TYPE")) != null && found[0].getDialog() != null);
        return found[0];
    }

    private static String status(CallClientActivity call) {
        // The call screen's status line holds both the state text and the running timer.
        return ((TextView) call.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Logs in by e-mail (Latvia: e-mail login) up to the user's first screen. */
    private static MainActivity loggedInAs(String email, Class<? extends Fragment> home) {
        // Launches, logs in with the shared test password and waits for the given first screen.
        MainActivity activity = Screens.launch();
        Screens.logIn(activity, email, "Test1234!");
        Screens.waitFor(activity, home);
        return activity;
    }
}
