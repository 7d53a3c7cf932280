// Stand-in for the call-signalling server (signal-tls*.vendor.example), used by the tests.
// The other party of the app's call, driven by a test: its own TLS connection to the stand-in,
// speaking the same frames as the app's SignalClient.
package standin.signal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;

public final class SignalPeer implements Closeable {

    private static final long REPLY_TIMEOUT_MS = 5000;

    public final SignalStandIn.User user;
    private final SSLSocket socket;
    private final OutputStream out;
    private final List<JsonNode> events = new ArrayList<>();     // guarded by this
    private final Map<String, JsonNode> replies = new HashMap<>(); // guarded by this
    private int nextId;

    private SignalPeer(SignalStandIn.User user, SSLSocket socket) throws IOException {
        this.user = user;
        this.socket = socket;
        this.out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "SignalPeer-" + user.userId());
        reader.setDaemon(true);
        reader.start();
    }

    static SignalPeer connect(SignalStandIn.User user) throws IOException {
        SSLSocket socket;
        try {
            socket = (SSLSocket) SignalStandIn.clientContext().getSocketFactory()
                    .createSocket(InetAddress.getByName(SignalStandIn.HOST), SignalStandIn.PORT);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        SignalPeer peer = new SignalPeer(user, socket);
        ObjectNode parameters = SignalStandIn.JSON.createObjectNode();
        parameters.put("callToken", "STANDIN_PEER");
        parameters.put("region", "test");
        parameters.put("appId", String.valueOf(user.userId()));
        parameters.put("appToken", "");
        JsonNode reply = peer.request("authenticate", parameters);
        if (reply.has("error")) {
            peer.close();
            throw new IOException("peer authenticate failed: " + reply);
        }
        return peer;
    }

    // ============================================================================================
    // Requests: each returns the whole reply frame ({"id","op","parameters"} or {..,"error"})
    // ============================================================================================

    /** Calls the user with this endpoint; an offline or busy target answers E_USER_UNAVAILABLE. */
    public JsonNode requestCall(String target, boolean audioOnly) {
        return requestCall(target, audioOnly, null);
    }

    public JsonNode requestCall(String target, boolean audioOnly, String custom) {
        ObjectNode parameters = SignalStandIn.JSON.createObjectNode();
        parameters.put("target", target);
        parameters.put("audioOnly", audioOnly);
        if (custom != null) {
            parameters.put("custom", custom);
        }
        return request("requestCall", parameters);
    }

    public JsonNode acceptCall() {
        return request("acceptCall", SignalStandIn.JSON.createObjectNode());
    }

    public JsonNode declineCall() {
        return request("declineCall", SignalStandIn.JSON.createObjectNode());
    }

    /** reason (may be null) reaches the other party as the callEnded description. */
    public JsonNode hangUp(String reason) {
        ObjectNode parameters = SignalStandIn.JSON.createObjectNode();
        if (reason != null) {
            parameters.put("callId", reason);
        }
        return request("hangUpCall", parameters);
    }

    public JsonNode sendOffer(String sdp) {
        return request("rtcOffer", description("offer", sdp));
    }

    public JsonNode sendAnswer(String sdp) {
        return request("rtcAnswer", description("answer", sdp));
    }

    /** Sends {"id","op","parameters"} and waits for the reply with that id. */
    public JsonNode request(String op, ObjectNode parameters) {
        String id;
        synchronized (this) {
            id = "peer-" + user.userId() + "-" + (++nextId);
        }
        ObjectNode frame = SignalStandIn.JSON.createObjectNode();
        frame.put("id", id);
        frame.put("op", op);
        frame.set("parameters", parameters);
        try {
            byte[] bytes = SignalStandIn.JSON.writeValueAsString(frame).getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        } catch (IOException e) {
            throw new IllegalStateException("peer " + user.userId() + " could not send " + op, e);
        }
        long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        synchronized (this) {
            while (!replies.containsKey(id)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0 || socket.isClosed()) {
                    throw new AssertionError("peer " + user.userId() + ": no reply to " + op);
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError("interrupted", e);
                }
            }
            return replies.remove(id);
        }
    }

    // ============================================================================================
    // Events the server sent to this peer (frames without id)
    // ============================================================================================

    /** Takes the oldest event with this op and returns its parameters, or null if there is none. */
    public synchronized JsonNode poll(String op) {
        Iterator<JsonNode> iterator = events.iterator();
        while (iterator.hasNext()) {
            JsonNode event = iterator.next();
            if (op.equals(event.path("op").asText())) {
                iterator.remove();
                return event.path("parameters");
            }
        }
        return null;
    }

    public JsonNode await(String op, long timeoutMillis) {
        return await(op, timeoutMillis, null);
    }

    /**
     * Like poll, but waits up to timeoutMillis (AssertionError after that). whileWaiting (may be
     * null) runs between checks on the caller's thread, e.g. to idle Robolectric's main looper so
     * the app gets to send.
     */
    public JsonNode await(String op, long timeoutMillis, Runnable whileWaiting) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            JsonNode parameters = poll(op);
            if (parameters != null) {
                return parameters;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("peer " + user.userId() + ": no " + op + " within " + timeoutMillis
                        + " ms; events: " + events());
            }
            if (whileWaiting != null) {
                whileWaiting.run();
            }
            synchronized (this) {
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new AssertionError("interrupted", e);
                }
            }
        }
    }

    /** The events not taken yet, oldest first. */
    public synchronized List<JsonNode> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void readLoop() {
        try {
            MappingIterator<JsonNode> frames = SignalStandIn.JSON.readerFor(JsonNode.class)
                    .readValues(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            while (frames.hasNextValue()) {
                JsonNode frame = frames.nextValue();
                synchronized (this) {
                    String id = frame.path("id").asText("");
                    if (id.isEmpty()) {
                        events.add(frame);
                    } else {
                        replies.put(id, frame);
                    }
                    notifyAll();
                }
            }
        } catch (Exception e) {
            // closed
        } finally {
            close();
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private static ObjectNode description(String key, String sdp) {
        ObjectNode parameters = SignalStandIn.JSON.createObjectNode();
        ObjectNode description = parameters.putObject(key);
        description.put("type", key);
        description.put("sdp", sdp);
        return parameters;
    }
}
