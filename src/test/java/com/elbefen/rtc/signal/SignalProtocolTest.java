/*
 * Tests the signaling client at two levels. One test signs in through RtcClient against
 * SignalStandIn, then checks an error reply and an outgoing voice call, both at the peer and in
 * the server log. Two others feed raw bytes to MessageReader and record what a CallStatusListener
 * hears. SignalClient is one shared instance, so listeners are removed in finally and the
 * connection is dropped after each test.
 */
package com.elbefen.rtc.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elbefen.callclientcommon.service.RtcClient;
import com.elbefen.rtc.signal.event.CallStatusListener;
import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.exception.SignalException;
import com.elbefen.rtc.signal.net.MessageReader;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Region;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ee.valmero.TestSupport;
import standin.signal.SignalPeer;
import standin.signal.SignalStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignalProtocolTest {

    /**
     * Robolectric leaves the main looper paused, so posted work runs only when a test drains it;
     * this drain is handed to every wait below.
     */
    private static final Runnable IDLE = () -> shadowOf(Looper.getMainLooper()).idle();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        try {
            SignalClient.getInstance().disconnect();
        } catch (IllegalArgumentException receiversOfAnotherTestsApp) {
            // the client is one per process: one left connected by an earlier test class registered
            // its receivers with that test's application, which Robolectric has replaced since
        }
    }

    @Test
    public void voiceCallRequestGoesOutAudioOnlyAndAnErrorReplyFailsWithItsCode() throws Exception {
        SignalStandIn.start();
        SignalStandIn.reset();
        // The account RtcClient signs in with below is registered with the same id, number and
        // secret before the client is built.
        SignalStandIn.addUser(new SignalStandIn.User(1001L, "+3725550001", "Mari", "Maasikas", "sip-secret"));
        SignalPeer peer = SignalStandIn.connectPeer(2002L, "+3725550002", "Jaan", "Tamm");
        // Connected and authenticated as the app's CallClient does it; the listener does nothing.
        RtcClient rtcClient = new RtcClient(app, Region.test, "clinic.example", "PHONE_ANDROID",
                new CallUser(1001L, "Mari", "Maasikas", "+3725550001", null, null, "sip-secret"),
                new Handler(Looper.getMainLooper()),
                (RtcClient.RtcClientListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {RtcClient.RtcClientListener.class}, (proxy, method, args) -> null));
        // Waits up to 10000 ms for the sign-in to show on the server, draining the main looper
        // between checks, so the requests below are sent by a signed-in client.
        assertTrue(SignalStandIn.awaitOnline("+3725550001", 10000, IDLE));

        SignalException[] failure = new SignalException[1];
        SignalClient.getInstance().requestCall("+3725559999", true, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(SignalException e) {
                failure[0] = e;
            }
        });
        TestSupport.waitUntil(() -> failure[0] != null);
        // No user or peer was set up for the requested number, so the client gets an error reply
        // whose code must arrive as E_USER_UNAVAILABLE.
        assertEquals(SignalException.Code.E_USER_UNAVAILABLE, failure[0].getCode());

        rtcClient.placeCall("+3725550002", false);

        // Blocks up to 10000 ms for the peer to receive a requestCall and returns its JSON body,
        // which must name the caller's user id.
        JsonNode incoming = peer.await("requestCall", 10000, IDLE);
        assertTrue(incoming.path("audioOnly").asBoolean());
        assertEquals(1001L, incoming.path("user").path("userId").asLong());
        // Parses, after the "<- 1001 " prefix, each server log line that mentions the target; the
        // last match wins, and with no match frame stays null and the asserts below fail.
        JSONObject frame = null;
        for (String line : SignalStandIn.log()) {
            if (line.startsWith("<- 1001 ") && line.contains("+3725550002")) {
                frame = new JSONObject(line.substring("<- 1001 ".length()));
            }
        }
        assertEquals("requestCall", frame.getString("op"));
        assertEquals("+3725550002", frame.getJSONObject("parameters").getString("target"));
        assertTrue(frame.getJSONObject("parameters").getBoolean("audioOnly"));
    }

    @Test
    public void twoFramesInOneReadBothReachTheListeners() throws Exception {
        // Two JSON objects back to back with no separator, as a single read may return them, so
        // the reader has to find where the first object ends on its own.
        byte[] frames = ("{\"op\":\"callAccepted\",\"parameters\":{}}"
                + "{\"op\":\"callEnded\",\"parameters\":{\"callResolution\":{\"code\":\"DECLINED\",\"description\":\"Call declined\"}}}")
                .getBytes(StandardCharsets.UTF_8);
        // Each end event is recorded as its code, so the expected list holds the accept marker
        // then DECLINED, in arrival order.
        List<Object> heard = read(frames, CallResolution::getCode);
        assertEquals(Arrays.asList("accepted", CallResolution.Code.DECLINED), heard);
    }

    @Test
    public void aBraceInsideAFramesTextDoesNotCutTheFrame() throws Exception {
        // The first frame's description holds a closing brace inside a string value, so counting
        // braces without regard to quotes would end that frame early.
        byte[] frames = ("{\"op\":\"callEnded\",\"parameters\":{\"callResolution\":{\"code\":\"DECLINED\",\"description\":\"Busy :-}\"}}}"
                + "{\"op\":\"callAccepted\",\"parameters\":{}}").getBytes(StandardCharsets.UTF_8);
        List<Object> heard = read(frames, CallResolution::getDescription);
        assertEquals(Arrays.asList("Busy :-}", "accepted"), heard);
    }

    /** Reads the bytes as the signal socket's input; what the call listeners heard: "accepted", or what onEnd gives of an end. */
    private List<Object> read(byte[] frames, Function<CallResolution, Object> onEnd) throws Exception {
        // Only getInputStream is overridden and the socket is never connected, so the reader sees
        // exactly these bytes followed by end of stream.
        Socket socket = new Socket() {
            private final InputStream in = new ByteArrayInputStream(frames);

            @Override
            public InputStream getInputStream() {
                return in;
            }
        };
        List<Object> heard = new ArrayList<>();
        CallStatusListener listener = new CallStatusListener() {
            @Override
            public void onCallAccept() {
                heard.add("accepted");
            }

            @Override
            public void onMediaStateChange(String source, boolean muted) {
            }

            @Override
            public void onCallEnd(CallResolution callResolution) {
                heard.add(onEnd.apply(callResolution));
            }
        };
        SignalClient.getInstance().addListener(listener);
        try {
            // run executes on the test thread and returns once the input is exhausted; IDLE then
            // runs listener calls queued on the main looper before the list is returned.
            new MessageReader(socket, app).run();
            IDLE.run();
        } finally {
            SignalClient.getInstance().removeListener(listener);
        }
        return heard;
    }
}
