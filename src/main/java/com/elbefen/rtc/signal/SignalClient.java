/*
 * Process-wide entry point for the signalling layer: one eagerly built instance holds the current
 * connection manager and the local call user, and each signalling method wraps its arguments in a
 * protocol message, submits it to the shared outbox and returns this so calls can be chained.
 * Listeners live in the shared notifier, not in this class, and disconnect both shuts the
 * connection down and drops every registered listener. connect must run before setPingInterval,
 * which reaches the connection manager directly. The message methods do not look at the connection
 * state themselves; they only submit to the outbox.
 */
package com.elbefen.rtc.signal;

import android.content.Context;

import com.elbefen.rtc.signal.event.Notifier;
import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.event.SignalEventListener;
import com.elbefen.rtc.signal.net.ConnectionManager;
import com.elbefen.rtc.signal.net.Outbox;
import com.elbefen.rtc.signal.protocol.AcceptCall;
import com.elbefen.rtc.signal.protocol.Authenticate;
import com.elbefen.rtc.signal.protocol.DeclineCall;
import com.elbefen.rtc.signal.protocol.HangUpCall;
import com.elbefen.rtc.signal.protocol.Ping;
import com.elbefen.rtc.signal.protocol.RequestCall;
import com.elbefen.rtc.signal.protocol.RtcAnswer;
import com.elbefen.rtc.signal.protocol.RtcCustom;
import com.elbefen.rtc.signal.protocol.RtcIceCandidate;
import com.elbefen.rtc.signal.protocol.RtcOffer;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.ConnectionState;
import com.elbefen.rtc.signal.type.Region;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class SignalClient {

    /**
     * Shared singletons; every SignalClient call that registers listeners or sends a message goes
     * through these same two objects.
     */
    private static final Notifier notifier = Notifier.getInstance();
    private static final Outbox outbox = Outbox.getInstance();
    private static final SignalClient instance = new SignalClient();

    /**
     * Only read and written through the accessors below; nothing in this class fills it in.
     */
    private CallUser callUser;
    /**
     * Null until connect runs and set back to null by disconnect, which is how getConnectionState
     * reports DISCONNECTED.
     */
    private ConnectionManager connectionManager;

    private SignalClient() { }

    public static SignalClient getInstance() { return instance; }

    /**
     * Removing before adding keeps a listener that is already registered from being added twice,
     * because Notifier.register appends without checking for duplicates.
     */
    public static SignalClient getInstance(SignalEventListener eventListener) {
        return instance.removeListener(eventListener).addListener(eventListener);
    }

    public SignalClient connect(Context context, Region targetRegion, String domain) {
        // An existing manager is kept unless it reports DISCONNECTED, so calling connect while
        // connecting or connected ignores the new context, region and domain.
        if (connectionManager == null || connectionManager.getConnectionState() == ConnectionState.DISCONNECTED) {
            // The port is fixed at 443 for every region; only the host changes.
            connectionManager = new ConnectionManager(context, getSignalServer(targetRegion, domain), 443);
            connectionManager.start();
        }
        return this;
    }

    /* Private functions */

    private String getSignalServer(Region targetRegion, String domain) {
        // Maps the region to a host name; the result is never null because the default branch
        // catches everything else.
        String signalServer;
        switch (targetRegion) {
            case live: {
                // For live the host depends on an exact match of domain against the literal; any
                // other domain, including null, gets the second host, and calling equals on the
                // literal keeps a null domain from throwing.
                signalServer = "vendor.example".equals(domain) ? "signal-tls-live.vendor.example" : "signal-tls.vendor.example";
                break;
            }
            case stage:{
                signalServer = "signal-tls-stage.vendor.example";
                break;
            }
            // Reached for any region other than live and stage.
            default: {
                signalServer = "signal-tls-test.vendor.example";
            }
        }
        return signalServer;
    }


    /* Public functions */

    public SignalClient setPingInterval(int pingInterval) {
        // Precondition: connect must have run, since before that or after disconnect
        // connectionManager is null and this call throws NullPointerException.
        connectionManager.setPingInterval(pingInterval);
        return this;
    }

    public SignalClient disconnect() {
        if (connectionManager != null) {
            connectionManager.shutdown();
        }
        // Cleared even when already null, so a later connect always builds a fresh manager.
        connectionManager = null;

        // Drops all listeners, including ones registered elsewhere, so they must be added again
        // after reconnecting.
        notifier.unregisterAll();
        return this;
    }

    public ConnectionState getConnectionState() {
        if (connectionManager != null) {
            return connectionManager.getConnectionState();
        }
        return ConnectionState.DISCONNECTED;
    }

    public CallUser getCallUser() {
        return callUser;
    }

    public void setCallUser(CallUser callUser) {
        this.callUser = callUser;
    }

    /* Event listener management */

    public SignalClient addListener(SignalEventListener listener) {
        notifier.register(listener);
        return this;
    }

    public SignalClient removeListener(SignalEventListener listener) {
        notifier.unregister(listener);
        return this;
    }

    /* Public signal methods */

    public SignalClient sendPing() {
        // A null listener means the ping is sent with no response callback.
        return sendPing(null);
    }

    public SignalClient sendPing(ResponseListener resultListener) {
        outbox.submit(new Ping(resultListener));
        return this;
    }

    public SignalClient authenticate(Region region, String appId, String userId) {
        // The third argument is passed on in the appToken position of the four-argument overload.
        return authenticate(region, appId, userId, null);
    }

    public SignalClient authenticate(Region region, String appId, String appToken, ResponseListener resultListener) {
        // No call token is sent on this path.
        return authenticate(null, region, appId, appToken, resultListener);
    }

    public SignalClient authenticate(String callToken, Region region, String appId, String appToken, ResponseListener resultListener) {
        outbox.submit(new Authenticate(callToken, region, appId, appToken, resultListener));
        return this;
    }

    public SignalClient requestCall(String target, boolean video) {
        // Each requestCall overload fills the missing custom data or listener with null and ends
        // in the four-argument version.
        return requestCall(target, video,null, null);
    }

    public SignalClient requestCall(String target, boolean video, String customData) {
        return requestCall(target, video, customData, null);
    }

    public SignalClient requestCall(String target, boolean video, ResponseListener resultListener) {
        return requestCall(target, video, null, resultListener);
    }

    public SignalClient requestCall(String target, boolean video, String customData, ResponseListener resultListener) {
        outbox.submit(new RequestCall(target, video, customData, resultListener));
        return this;
    }

    public SignalClient acceptCall() {
        return acceptCall(null);
    }

    public SignalClient acceptCall(ResponseListener resultListener) {
        outbox.submit(new AcceptCall(resultListener));
        return this;
    }

    public SignalClient declineCall() {
        return declineCall(null);
    }

    public SignalClient declineCall(ResponseListener resultListener) {
        // A null override leaves the call id to the DeclineCall message.
        return declineCall(null, resultListener);
    }

    public SignalClient declineCall(String callIdOverride, ResponseListener resultListener) {
        outbox.submit(new DeclineCall(callIdOverride, resultListener));
        return this;
    }

    public SignalClient hangUpCall() {
        return hangUpCall(null);
    }

    /**
     * Same pattern as declineCall: no call id override.
     */
    public SignalClient hangUpCall(ResponseListener resultListener) { return hangUpCall(null, resultListener); }

    public SignalClient hangUpCall(String callIdOverride, ResponseListener resultListener) {
        outbox.submit(new HangUpCall(callIdOverride, resultListener));
        return this;
    }

    public SignalClient sendRtcOffer(SessionDescription sessionDescription) {
        return sendRtcOffer(sessionDescription, null);
    }

    public SignalClient sendRtcOffer(SessionDescription sessionDescription, ResponseListener resultListener) {
        outbox.submit(new RtcOffer(sessionDescription, resultListener));
        return this;
    }

    public SignalClient sendRtcAnswer(SessionDescription sessionDescription) {
        return sendRtcAnswer(sessionDescription, null);
    }

    public SignalClient sendRtcAnswer(SessionDescription sessionDescription, ResponseListener resultListener) {
        outbox.submit(new RtcAnswer(sessionDescription, resultListener));
        return this;
    }

    public SignalClient sendRtcIceCandidate(IceCandidate iceCandidate) {
        return sendRtcIceCandidate(iceCandidate, null);
    }

    public SignalClient sendRtcIceCandidate(IceCandidate iceCandidate, ResponseListener resultListener) {
        outbox.submit(new RtcIceCandidate(iceCandidate, resultListener));
        return this;
    }

    public SignalClient sendRtcCustom(String type, Object data) {
        return sendRtcCustom(type, data, null);
    }

    public SignalClient sendRtcCustom(String type, Object data, ResponseListener resultListener) {
        outbox.submit(new RtcCustom(type, data, resultListener));
        return this;
    }
}
