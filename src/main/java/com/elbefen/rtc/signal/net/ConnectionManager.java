/*
 * Keeps one TLS connection to the signalling server alive through a single-threaded scheduler that
 * runs the connect attempt, a periodic ping and a one-second watchdog, so these tasks never
 * overlap. A connect builds an SSL socket, checks the host name, then hands the socket to a
 * MessageReader and a MessageWriter thread that exchange JSON through the shared Outbox. A failed
 * attempt or a watchdog trigger tears everything down and schedules a new connect three seconds
 * later. Two broadcast receivers add pings to the same Outbox and track network loss. Nothing
 * connects until start is called, and shutdown ends the manager for good.
 */
package com.elbefen.rtc.signal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.elbefen.rtc.signal.SignalClient;
import com.elbefen.rtc.signal.event.Notifier;
import com.elbefen.rtc.signal.protocol.Ping;
import com.elbefen.rtc.signal.type.ConnectionState;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

    /**
     * Ping delays in milliseconds: 60000 is one minute and 600000 is ten minutes, and the
     * constructor starts with the long one.
     */
    public static final int SHORT_PING_INTERVAL = 60000;
    public static final int LONG_PING_INTERVAL = 600000;

    /**
     * Intent action the ping receiver listens for; each broadcast carrying it queues one extra
     * ping.
     */
    private static final String BROADCAST_ALARM_PING = "com.elbefen.rtc.signal.net.ConnectionPingAlarmReceiver";
    private static final Logger log = LoggerFactory.getLogger("ConnectionManager");
    private static final SignalClient signalClient = SignalClient.getInstance();
    private static final Outbox outbox = Outbox.getInstance();
    private static final Notifier notifier = Notifier.getInstance();

    private final String server;
    private final int port;
    private final SSLSocketFactory socketFactory;
    /**
     * One thread only, so connect, ping and watchdog tasks run one after another and never at the
     * same time.
     */
    private final ScheduledExecutorService executorService;
    private final ConnectionPingAlarmReceiver pingStartReceiver;

    private Context context;

    private Socket socket;

    private MessageReader reader;
    private MessageWriter writer;

    private ScheduledFuture<?> pingTask;
    private ScheduledFuture<?> watchdogTask;

    private int pingInterval;

    private ConnectionState connectionState;

    /**
     * Set by NetworkListener from connectivity broadcasts and read by the watchdog, which
     * reconnects while it is true.
     */
    private boolean isNetworkDown;
    private final NetworkListener networkListener;

    // ============================================================================================
    // Public API
    // ============================================================================================

    public ConnectionManager(Context context, String server, int port) {
        log.info("ConnectionManager({}, {})", server, port);

        socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        executorService = Executors.newSingleThreadScheduledExecutor();

        pingInterval = LONG_PING_INTERVAL;
        connectionState = ConnectionState.DISCONNECTED;

        this.server = server;
        this.port = port;

        this.context = context;
        networkListener = new NetworkListener();

        pingStartReceiver = new ConnectionPingAlarmReceiver();
    }

    /**
     * Receivers are registered first, then the first connect runs on the scheduler, so start
     * returns before the socket exists.
     */
    public void start() {
        startReceivers();
        executorService.submit(this::connect);
    }

    /**
     * When connected, the new delay in milliseconds takes effect at once by replacing the ping
     * task; otherwise the next successful connect uses it.
     */
    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
        if (connectionState == ConnectionState.CONNECTED) {
            startPingingConnection();
        }
    }

    /**
     * getConnectionState
     *
     * @return current ConnectionState
     */
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    // ============================================================================================
    // Connection handling
    // ============================================================================================

    private void connect() {
        updateConnectionState(ConnectionState.TRYING_TO_CONNECT);
        // Fails every queued message, and every sent one still awaiting a reply, with
        // NOT_CONNECTED and zeroes the Outbox timestamps, so nothing from an earlier socket
        // carries over.
        outbox.reset();
        try {
            signalClient.setCallUser(null);
            socket = socketFactory.createSocket(server, port);
            // A plain SSLSocket does not check the host name, so the session certificate is
            // checked against server with the platform default verifier; a mismatch closes the
            // socket and raises an IOException that leads into the retry path below.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(server, ((SSLSocket) socket).getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("Server certificate does not match host " + server);
            }
            // Turns off Nagle's algorithm so small JSON messages are sent without batching delay.
            socket.setTcpNoDelay(true);

            log.info("Socket connected.");

            // Both threads stop when the socket closes or closeConnection interrupts them.
            reader = new MessageReader(socket, context);
            reader.start();
            writer = new MessageWriter(socket);
            writer.start();

            log.info("Readers and writers are initialised for socket.");

            updateConnectionState(ConnectionState.CONNECTED);

            // Ping and watchdog start only after a successful connect, and each call replaces any
            // earlier task of the same kind.
            startPingingConnection();
            startWatchdog();
        } catch (IOException e) {
            log.error(e.getMessage());
            log.info("Connection attempt failed.");
            reconnect();
        }
    }

    private void startPingingConnection() {
        if (pingTask != null) {
            pingTask.cancel(false);
        }
        // The first ping comes after one full interval and each later one an interval after the
        // previous run; the ping is only queued, and the writer thread sends it.
        pingTask = executorService.scheduleWithFixedDelay(() -> outbox.submit(new Ping(null)), pingInterval, pingInterval, TimeUnit.MILLISECONDS);
    }

    private void startWatchdog() {
        if (watchdogTask != null) {
            watchdogTask.cancel(false);
        }
        watchdogTask = executorService.scheduleWithFixedDelay(() -> {
            // Runs once per second and forces a reconnect in three cases: the Outbox send stamp is
            // newer than its receive stamp and over 5000 ms old, the network listener reported no
            // connectivity, or the socket is gone, for example after the reader hit end of stream
            // or the writer failed.
            if (outbox.waitingForResponse()) {
                if ((System.currentTimeMillis() - outbox.getLastSend()) > 5000) {
                    log.warn("ConnectionManager watchdog waited for response too long. Closing the connection.");
                    reconnect();
                }
            } else if (isNetworkDown) {
                log.warn("Network is down. Closing the connection.");
                reconnect();
            } else if (socket == null || socket.isClosed()) {
                log.warn("Socket is null or closed. Closing the connection.");
                reconnect();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Always tears down first, then retries after three seconds on the scheduler thread.
     */
    private void reconnect() {
        closeConnection();
        executorService.schedule(this::connect, 3, TimeUnit.SECONDS);
    }

    /**
     * Closing the socket unblocks the reader's read, and the interrupt wakes the writer from its
     * wait on the Outbox; both scheduled tasks are then cancelled before DISCONNECTED is set.
     */
    private void closeConnection() {
        log.info("ConnectionManager.closeConnection()");
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
        interruptWorkers();
        if (pingTask != null) {
            pingTask.cancel(true);
        }
        if (watchdogTask != null) {
            watchdogTask.cancel(true);
        }
        updateConnectionState(ConnectionState.DISCONNECTED);
    }

    /**
     * Once the scheduler is shut down it accepts no new tasks, so the manager cannot connect
     * again; running work gets five seconds to finish before it is interrupted.
     */
    public void shutdown() {
        closeConnection();
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
        }
        // A delayed connect may have run while waiting, so its socket and threads are closed too.
        closeConnection();
        // Unregisters both receivers and drops the context, so this instance cannot be started
        // again.
        clean();
    }

    private void interruptWorkers() {
        if (reader != null && reader.isAlive()) {
            reader.interrupt();
        }
        if (writer != null && writer.isAlive()) {
            writer.interrupt();
        }
    }

    private void clean() {
        context.unregisterReceiver(pingStartReceiver);
        context.unregisterReceiver(networkListener);
        context = null;
    }

    /**
     * Listeners hear each change once; setting the current state again does nothing.
     */
    private void updateConnectionState(ConnectionState state) {
        if (connectionState != state) {
            connectionState = state;
            notifier.onConnectionStateChange(state);
        }
    }

    /**
     * Both receivers use the stored context and stay registered until shutdown.
     */
    public void startReceivers() {
        pingStartReceiver.startReceiver(context);
        networkListener.startReceiver(context);
    }

    /**
     * An inner class, so it can set the enclosing manager's isNetworkDown flag.
     */
    public class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as connected; when connectivity returns, a ping is queued to
            // test the connection at once instead of waiting for the ping timer.
            isNetworkDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!isNetworkDown) {
                log.info("send PING to signalServer cause network changed");
                outbox.submit(new Ping(null));
            }
        }

        public void startReceiver(Context context) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Static nested receiver that only queues a ping into the shared Outbox and holds no link to
     * the manager.
     */
    private static class ConnectionPingAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log.info("ConnectionPingAlarmReceiver: ping");
            outbox.submit(new Ping(null));
        }

        public void startReceiver(Context context) {
            IntentFilter filter = new IntentFilter(BROADCAST_ALARM_PING);
            // From API level 33 the export flag is passed explicitly; exported means broadcasts
            // with this action from other apps or processes are delivered too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        }
    }
}
