// Stand-in for the call-signalling server (signal-tls*.vendor.example), used by the tests.
// Raw TLS on 127.0.0.2:443, JSON frames back to back as com.elbefen.rtc.signal reads and writes them;
// it relays a call between two parties and carries no media. On the same address it also answers the
// AV self-test's reachability probes (com.elbefen.avtest.CallTestActivity): signal.videocall.example:8443
// and turn1.videocall.example:12321 take a TCP connection, turn1's HTTPS ports 49151 and 65535 answer 200.
package standin.signal;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The server and the tests' handle on it. Users are known by user id (the client authenticates
 * with appId = user id, appToken = SIP password) and called by endpoint (phone number).
 */
public final class SignalStandIn {

    /** A user the server knows. A null password accepts any appToken. */
    public record User(long userId, String endpoint, String firstName, String lastName, String password, String photoUrl) {
        public User(long userId, String endpoint, String firstName, String lastName, String password) {
            this(userId, endpoint, firstName, lastName, password, null);
        }
    }

    static final String HOST = "127.0.0.2";
    static final int PORT = 443;
    private static final int[] PROBE_PORTS = {8443, 12321};
    private static final int[] PROBE_HTTPS_PORTS = {49151, 65535};
    private static final char[] PASSWORD = "changeit".toCharArray();
    // A Runnable that stops the running server, kept in the system properties so that a copy of
    // this class in another Robolectric sandbox class loader can free the port.
    private static final String STOP_KEY = "standin.signal.stop";

    /** Frames are written ASCII-only, so the client's default-charset reader decodes them in any case. */
    static final JsonMapper JSON = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();
    static final Object LOCK = new Object();

    private static SSLServerSocket serverSocket;
    private static final List<ServerSocket> probes = new ArrayList<>();
    private static Runnable stopper;
    private static LongFunction<User> userLookup;
    private static final Map<Long, User> users = new HashMap<>();
    private static final Set<Connection> connections = new HashSet<>();
    private static final Map<Long, Connection> onlineById = new HashMap<>();
    private static final Map<String, Connection> onlineByEndpoint = new HashMap<>();
    private static final List<String> log = new ArrayList<>();

    private SignalStandIn() { }

    // ============================================================================================
    // Test API
    // ============================================================================================

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore(), PASSWORD);
            context.init(kmf.getKeyManagers(), null, null);
            serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                    .createServerSocket(PORT, 50, InetAddress.getByName(HOST));
            for (int port : PROBE_PORTS) {
                probes.add(new ServerSocket(port, 50, InetAddress.getByName(HOST)));
            }
            for (int port : PROBE_HTTPS_PORTS) {
                probes.add(context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(HOST)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("signal stand-in could not listen on " + HOST, e);
        }
        for (ServerSocket probe : probes) {
            Thread prober = new Thread(() -> probeLoop(probe), "SignalStandIn-probe");
            prober.setDaemon(true);
            prober.start();
        }
        SSLServerSocket listening = serverSocket;
        Thread acceptor = new Thread(() -> acceptLoop(listening), "SignalStandIn-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        stopper = SignalStandIn::stop;
        System.getProperties().put(STOP_KEY, stopper);
    }

    /** Stops listening and closes every connection. */
    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
        for (ServerSocket probe : probes) {
            try {
                probe.close();
            } catch (IOException ignored) {
            }
        }
        probes.clear();
        System.getProperties().remove(STOP_KEY, stopper);
        reset();
    }

    /** Closes every connection (clients reconnect by themselves) and forgets users, calls and the log. */
    public static void reset() {
        List<Connection> open;
        synchronized (LOCK) {
            open = new ArrayList<>(connections);
            connections.clear();
            onlineById.clear();
            onlineByEndpoint.clear();
            users.clear();
            log.clear();
        }
        for (Connection connection : open) {
            connection.close();
        }
    }

    /** Makes a user known, e.g. the app's logged-in user (its id, phone number, names, SIP password). */
    public static void addUser(User user) {
        synchronized (LOCK) {
            users.put(user.userId(), user);
        }
    }

    /** Asked for user ids that addUser did not give (e.g. wired to the backend stand-in). Kept by reset. */
    public static void setUserLookup(LongFunction<User> lookup) {
        synchronized (LOCK) {
            userLookup = lookup;
        }
    }

    /** True while a connection is authenticated as the user with this endpoint. */
    public static boolean isOnline(String endpoint) {
        synchronized (LOCK) {
            return onlineByEndpoint.containsKey(endpoint);
        }
    }

    /**
     * Waits until the user with this endpoint is authenticated. whileWaiting (may be null) runs
     * between checks on the caller's thread, e.g. to idle Robolectric's main looper.
     */
    public static boolean awaitOnline(String endpoint, long timeoutMillis, Runnable whileWaiting) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!isOnline(endpoint)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (whileWaiting != null) {
                whileWaiting.run();
            }
            sleep(10);
        }
        return true;
    }

    /**
     * Connects a test-driven party (the other side of the app's call): registers the user, opens
     * its own TLS connection and authenticates it.
     */
    public static SignalPeer connectPeer(long userId, String endpoint, String firstName, String lastName) {
        start();
        User user = new User(userId, endpoint, firstName, lastName, null);
        addUser(user);
        try {
            return SignalPeer.connect(user);
        } catch (IOException e) {
            throw new IllegalStateException("peer could not connect", e);
        }
    }

    /** Every frame in and out since the last reset: "<- userId {...}" received, "-> userId {...}" sent. */
    public static List<String> log() {
        synchronized (LOCK) {
            return new ArrayList<>(log);
        }
    }

    // ============================================================================================
    // Server internals
    // ============================================================================================

    private static void acceptLoop(SSLServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                Connection connection = new Connection(socket);
                synchronized (LOCK) {
                    connections.add(connection);
                }
                connection.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    /** Takes each probe's connection; an HTTPS probe's request gets 200 first. */
    private static void probeLoop(ServerSocket listening) {
        while (!listening.isClosed()) {
            try (Socket socket = listening.accept()) {
                if (socket instanceof SSLSocket) {
                    socket.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's head; a probe sends no body
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (IOException e) {
                // closed by stop(), or a probe that went away: the loop condition decides
            }
        }
    }

    static KeyStore keyStore() throws Exception {
        String path = System.getProperty("standin.keyStore");
        if (path == null) {
            throw new IllegalStateException("system property standin.keyStore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    /** A client context that trusts the certificate of the stand-in's key store (for SignalPeer). */
    static SSLContext clientContext() throws Exception {
        KeyStore server = keyStore();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        for (String alias : java.util.Collections.list(server.aliases())) {
            if (server.getCertificate(alias) != null) {
                trusted.setCertificateEntry(alias, server.getCertificate(alias));
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** Called under LOCK. */
    static User findUser(long userId) {
        User user = users.get(userId);
        if (user == null && userLookup != null) {
            user = userLookup.apply(userId);
        }
        return user;
    }

    /** Called under LOCK: the connection is now this user; an older connection of the user is closed. */
    static void online(Connection connection, User user) {
        Connection old = onlineById.put(user.userId(), connection);
        if (user.endpoint() != null) {
            onlineByEndpoint.put(user.endpoint(), connection);
        }
        if (old != null && old != connection) {
            old.close();
        }
    }

    /** Called under LOCK. */
    static Connection findOnline(String endpoint) {
        return endpoint == null ? null : onlineByEndpoint.get(endpoint);
    }

    /** Called under LOCK when a connection ends. */
    static void offline(Connection connection) {
        connections.remove(connection);
        onlineById.values().remove(connection);
        onlineByEndpoint.values().remove(connection);
    }

    static void log(String line) {
        synchronized (LOCK) {
            log.add(line);
        }
    }

    /** The user object of authenticate replies, requestCall events and contacts. */
    static ObjectNode userJson(User user) {
        ObjectNode json = JSON.createObjectNode();
        json.put("userId", user.userId());
        json.put("firstName", user.firstName() == null ? "" : user.firstName());
        json.put("lastName", user.lastName() == null ? "" : user.lastName());
        json.put("endpoint", user.endpoint());
        json.put("status", "ONLINE");
        json.put("photoUrl", user.photoUrl());
        return json;
    }

    /** A server-initiated frame: no id. */
    static ObjectNode event(String op, JsonNode parameters) {
        ObjectNode frame = JSON.createObjectNode();
        frame.put("op", op);
        frame.set("parameters", parameters);
        return frame;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
