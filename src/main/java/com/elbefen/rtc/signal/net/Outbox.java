package com.elbefen.rtc.signal.net;

import com.elbefen.rtc.signal.exception.SignalException;
import com.elbefen.rtc.signal.protocol.OutboundMessage;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Outbox {

    private static final Outbox instance = new Outbox();

    /**
     * One shared instance for every connection. connect calls reset so messages from an old socket
     * fail instead of going out on the new one.
     */
    private final LinkedBlockingQueue<OutboundMessage> queue;
    private final ConcurrentHashMap<String, OutboundMessage> sent;

    private long lastReceive;
    private long lastSend;

    private Outbox() {
        queue = new LinkedBlockingQueue<OutboundMessage>();
        sent = new ConcurrentHashMap<String, OutboundMessage>();
    }

    public long getLastReceive() {
        return lastReceive;
    }

    public long getLastSend() {
        return lastSend;
    }

    /**
     * True from the moment the writer starts waiting for a message until any reply with an id
     * arrives. These times are written and read by different threads with no synchronization.
     */
    public boolean waitingForResponse() {
        return lastSend > lastReceive;
    }

    public static Outbox getInstance() {
        return instance;
    }

    public void reset() {
        lastSend = 0L;
        lastReceive = 0L;
        OutboundMessage queued;
        while ((queued = queue.poll()) != null) {
            // Each queued or sent message gets a NOT_CONNECTED failure before being dropped, so no
            // caller waits forever for a reply.
            queued.reportFailure(SignalException.NOT_CONNECTED);
        }

        OutboundMessage message;
        for (String key : sent.keySet()) {
            message = sent.remove(key);
            if (message != null) {
                message.reportFailure(SignalException.NOT_CONNECTED);
            }
        }
    }

    /**
     * Removes the message with the specified ID from the 'sent' queue.
     *
     * @param id A unique message ID
     * @return The message with the specified ID
     */
    public OutboundMessage removeSent(String id) {
        lastReceive = System.currentTimeMillis();
        return sent.remove(id);
    }

    /**
     * Takes the next message from the queue. Moves it to the 'sent' queue.
     *
     * @return The next message in the queue.
     * @throws InterruptedException if interrupted while waiting for a message
     */
    public OutboundMessage next() throws InterruptedException {
        lastSend = System.currentTimeMillis();
        OutboundMessage message = queue.take();
        // A message is put in 'sent' before it is written. If the write fails, only a later reset
        // reports its failure.
        sent.put(message.getId(), message);
        return message;
    }

    /**
     * Submits a new message to the queue.
     *
     * @param message An outbound message to send to the server.
     */
    public void submit(OutboundMessage message) {
        // The queue has no size limit, so offer always succeeds. Messages sent while disconnected
        // build up until the next reset fails them.
        queue.offer(message);
    }

}
