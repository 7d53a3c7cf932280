/*
 * Sends queued Outbox messages over the socket on its own thread, one at a time, writing each
 * message's text and flushing it at once.
 */
package com.elbefen.rtc.signal.net;

import com.elbefen.rtc.signal.protocol.OutboundMessage;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;

public class MessageWriter extends Thread {

    private static final Outbox outbox = Outbox.getInstance();
    private final Socket socket;
    private final BufferedWriter out;

    private long lastSend;

    public MessageWriter(Socket socket) throws IOException {
        setName("MessageWriter");
        this.socket = socket;
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
    }

    @Override
    public void run() {
        try {
            while (socket != null && !socket.isClosed()) {
                // Blocks until a message is queued, and the Outbox records it as sent before it is
                // written. A write failure closes the socket for the watchdog to notice, and an
                // interrupt from closeConnection ends the thread.
                OutboundMessage message = outbox.next();
                out.write(message.toString());
                out.flush();
                lastSend = new Date().getTime();
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Milliseconds since the last flush; before any send it equals the time since the epoch.
     */
    public long getIdleTime() {
        return new Date().getTime() - lastSend;
    }
}
