// Stand-in for the call-signalling server (signal-tls*.vendor.example), used by the tests.
// One party's TLS connection: reads its request frames, answers them, and relays call events.
package standin.signal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

final class Connection extends Thread {

    /**
     * Each request is handled this long after it arrives, as over a real network. The client's
     * watchdog (ConnectionManager/Outbox) counts a reply that arrives before its writer thread is
     * back waiting on the queue as missing, and reconnects 5 s later.
     */
    private static final long REPLY_DELAY_MS = 20;

    /** A call between two connections; one at a time per party. */
    private static final class Call {
        final Connection caller;
        final Connection callee;
        boolean accepted;

        Call(Connection caller, Connection callee) {
            this.caller = caller;
            this.callee = callee;
        }

        Connection other(Connection party) {
            return party == caller ? callee : caller;
        }
    }

    /** A request answered with an error object. */
    private static final class Failure extends Exception {
        final String code;

        Failure(String code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    private final Socket socket;
    private final OutputStream out;
    private SignalStandIn.User user;   // set by authenticate; guarded by LOCK
    private Call call;                 // guarded by LOCK
    // Frames for other parties that a request caused; they leave after its reply.
    private final List<Object[]> pending = new ArrayList<>();

    Connection(Socket socket) throws IOException {
        super("SignalStandIn-connection");
        setDaemon(true);
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).startHandshake();
            }
            // The client writes with its platform default charset; read with the same one.
            InputStreamReader in = new InputStreamReader(socket.getInputStream(), Charset.defaultCharset());
            // Frames are JSON objects back to back with no delimiter; the parser reads them one by one.
            MappingIterator<JsonNode> frames = SignalStandIn.JSON.readerFor(JsonNode.class).readValues(in);
            while (frames.hasNextValue()) {
                handle(frames.nextValue());
            }
        } catch (Exception e) {
            // end of stream, closed socket or unreadable JSON: the connection ends
        } finally {
            close();
            synchronized (SignalStandIn.LOCK) {
                SignalStandIn.offline(this);
                if (call != null) {
                    endCall("HUNG_UP", "Connection lost");
                    flush();
                }
            }
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Writes one frame; a failed write closes the connection. */
    void send(JsonNode frame) {
        String text;
        try {
            text = SignalStandIn.JSON.writeValueAsString(frame);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SignalStandIn.log("-> " + name() + " " + text);
        synchronized (out) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    private String name() {
        SignalStandIn.User current = user;
        return current == null ? "?" : String.valueOf(current.userId());
    }

    // ============================================================================================
    // Requests
    // ============================================================================================

    private void handle(JsonNode frame) {
        SignalStandIn.log("<- " + name() + " " + frame);
        String id = frame.path("id").asText("");
        String op = frame.path("op").asText("");
        if (id.isEmpty()) {
            return;   // the client sends requests only
        }
        JsonNode parameters = frame.path("parameters");
        ObjectNode reply = SignalStandIn.JSON.createObjectNode();
        reply.put("id", id);
        reply.put("op", op);
        SignalStandIn.sleep(REPLY_DELAY_MS);
        synchronized (SignalStandIn.LOCK) {
            try {
                reply.set("parameters", answer(op, parameters));
            } catch (Failure failure) {
                pending.clear();
                ObjectNode error = reply.putObject("error");
                error.put("code", failure.code);
                error.put("detail", failure.getMessage());
            }
            // The reply goes first, so a caller hears "call requested" before "call accepted".
            send(reply);
            flush();
        }
    }

    /** Called under LOCK: queues a frame for another party until the current reply is out. */
    private void emit(Connection target, JsonNode frame) {
        pending.add(new Object[] {target, frame});
    }

    private void flush() {
        for (Object[] item : pending) {
            ((Connection) item[0]).send((JsonNode) item[1]);
        }
        pending.clear();
    }

    /** Called under LOCK. Returns the reply's parameters, or throws the reply's error. */
    private JsonNode answer(String op, JsonNode parameters) throws Failure {
        ObjectNode result = SignalStandIn.JSON.createObjectNode();
        switch (op) {
            case "ping":
                return result;
            case "authenticate":
                result.set("user", SignalStandIn.userJson(authenticate(parameters)));
                return result;
            default:
                break;
        }
        if (user == null) {
            throw new Failure("E_NOT_AUTHENTICATED", "authenticate first");
        }
        switch (op) {
            case "requestCall":
                requestCall(parameters);
                return result;
            case "acceptCall":
                acceptCall();
                return result;
            case "declineCall":
                declineCall();
                return result;
            case "hangUpCall":
                currentCall();
                String reason = parameters.path("callId").asText("");
                endCall("HUNG_UP", reason.isEmpty() ? "Call ended" : reason);
                return result;
            case "rtcOffer":
                relay(op, parameters, "offer", "type", "sdp");
                return result;
            case "rtcAnswer":
                relay(op, parameters, "answer", "type", "sdp");
                return result;
            case "rtcIceCandidate":
                relay(op, parameters, "iceCandidate", "sdpMid", "sdpMLineIndex", "candidate");
                return result;
            case "rtcCustom":
                relay(op, parameters, null);
                return result;
            default:
                throw new Failure("E_UNRECOGNIZED_OP", op);
        }
    }

    /** appId is the user id, appToken the user's (SIP) password. */
    private SignalStandIn.User authenticate(JsonNode parameters) throws Failure {
        if (user != null) {
            throw new Failure("E_ALREADY_AUTHENTICATED", "already authenticated as " + user.userId());
        }
        long userId;
        try {
            userId = Long.parseLong(parameters.path("appId").asText(""));
        } catch (NumberFormatException e) {
            throw new Failure("E_INVALID_CREDENTIALS", "appId is not a user id");
        }
        SignalStandIn.User found = SignalStandIn.findUser(userId);
        if (found == null) {
            throw new Failure("E_INVALID_CREDENTIALS", "unknown user " + userId);
        }
        if (found.password() != null && !found.password().equals(parameters.path("appToken").asText(null))) {
            throw new Failure("E_INVALID_CREDENTIALS", "wrong appToken for user " + userId);
        }
        user = found;
        SignalStandIn.online(this, found);
        return found;
    }

    private void requestCall(JsonNode parameters) throws Failure {
        if (call != null) {
            throw new Failure("E_CALL_ALREADY_EXISTS", "already in a call");
        }
        String target = parameters.path("target").asText(null);
        Connection callee = SignalStandIn.findOnline(target);
        if (callee == null || callee == this || callee.call != null) {
            throw new Failure("E_USER_UNAVAILABLE", "user " + target + " is not available");
        }
        call = new Call(this, callee);
        callee.call = call;

        ObjectNode incoming = SignalStandIn.JSON.createObjectNode();
        incoming.set("user", SignalStandIn.userJson(user));
        incoming.put("audioOnly", parameters.path("audioOnly").asBoolean(false));
        // The caller sends custom data as a string; the callee reads an object. Text that is not
        // a JSON object is left out.
        String custom = parameters.path("custom").asText("");
        if (!custom.isEmpty()) {
            try {
                JsonNode object = SignalStandIn.JSON.readTree(custom);
                if (object != null && object.isObject()) {
                    incoming.set("custom", object);
                }
            } catch (IOException ignored) {
            }
        }
        emit(callee, SignalStandIn.event("requestCall", incoming));
    }

    private void acceptCall() throws Failure {
        Call current = currentCall();
        if (current.callee != this) {
            throw new Failure("E_INVALID_REQUEST", "only the called party accepts");
        }
        if (current.accepted) {
            throw new Failure("E_CALL_ALREADY_ACCEPTED", "call already accepted");
        }
        current.accepted = true;
        emit(current.caller, SignalStandIn.event("callAccepted", SignalStandIn.JSON.createObjectNode()));
    }

    private void declineCall() throws Failure {
        Call current = currentCall();
        if (current.accepted) {
            throw new Failure("E_CALL_ALREADY_ACCEPTED", "call already accepted");
        }
        endCall(current.callee == this ? "DECLINED" : "HUNG_UP", current.callee == this ? "Call declined" : "Call ended");
    }

    /**
     * Passes the parameters on to the other party unchanged, once the call is accepted. The
     * receiving client dereferences the named object and fields without checks, so a frame
     * without them is refused here instead.
     */
    private void relay(String op, JsonNode parameters, String key, String... fields) throws Failure {
        Call current = currentCall();
        if (!current.accepted) {
            throw new Failure("E_CALL_NOT_ACCEPTED", "call not accepted yet");
        }
        if (!parameters.isObject()) {
            throw new Failure("E_INVALID_PARAMETER_VALUE", "parameters missing");
        }
        if (key != null) {
            JsonNode object = parameters.path(key);
            for (String field : fields) {
                if (!object.hasNonNull(field)) {
                    throw new Failure("E_INVALID_PARAMETER_VALUE", key + "." + field + " missing");
                }
            }
        }
        emit(current.other(this), SignalStandIn.event(op, parameters));
    }

    private Call currentCall() throws Failure {
        if (call == null) {
            throw new Failure("E_CALL_NOT_FOUND", "no call");
        }
        return call;
    }

    /** Called under LOCK: ends this party's call and queues callEnded for the other party. */
    private void endCall(String code, String description) {
        Call current = call;
        Connection other = current.other(this);
        current.caller.call = null;
        current.callee.call = null;
        ObjectNode resolution = SignalStandIn.JSON.createObjectNode();
        resolution.put("code", code);
        resolution.put("description", description);
        ObjectNode parameters = SignalStandIn.JSON.createObjectNode();
        parameters.set("callResolution", resolution);
        emit(other, SignalStandIn.event("callEnded", parameters));
    }
}
