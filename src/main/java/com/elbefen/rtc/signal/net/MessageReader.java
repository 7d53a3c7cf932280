/*
 * Reads the signalling socket on its own thread and splits the character stream into JSON objects
 * by counting braces, not by line breaks. Each complete object is parsed. One with an id is the
 * reply to a request waiting in the Outbox and is handed to that request. One without an id is a
 * server event, turned into a Notifier callback according to its op. Incoming calls tagged for the
 * lobby client are routed to that app, when it is installed, instead of raising the normal call
 * notification. JSON and enum parse errors drop only the offending object, and the thread ends
 * when the socket closes or a read fails.
 */
package com.elbefen.rtc.signal.net;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.elbefen.rtc.signal.event.Notifier;
import com.elbefen.rtc.signal.protocol.OutboundMessage;
import com.elbefen.rtc.signal.type.CallResolution;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Op;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class MessageReader extends Thread {

    private static final Logger log = LoggerFactory.getLogger("MessageReader");
    private static final Notifier notifier = Notifier.getInstance();
    private static final Outbox outbox = Outbox.getInstance();
    private static final String LOBBY_APP_PACKAGE_NAME="com.elbefen.lobby";
    private final Socket socket;
    private final Context context;
    /**
     * Holds received characters not yet consumed; offset counts the valid ones, which always start
     * at index 0.
     */
    private final char[] buffer;
    private int offset;
    private final BufferedReader in;

    public MessageReader(Socket socket, Context context) throws IOException {
        setName("MessageReader");
        this.socket = socket;
        this.context = context;
        // 65536 characters; a single message that fills the buffer without completing is thrown
        // away by processBuffer.
        buffer = new char[1024 * 64];
        offset = 0;
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    @Override
    public void run() {
        // Each read appends after offset, so a message split over several reads is joined in
        // place; end of stream closes the socket, which ends the loop, and an IOException, such as
        // the one caused when ConnectionManager closes the socket, ends the thread silently.
        try {
            int count;
            while (socket != null && !socket.isClosed()) {
                count = in.read(buffer, offset, buffer.length - offset);
                if (count >= 0) {
                    offset += count;
                    processBuffer();
                } else {
                    socket.close();
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Finds the first balanced {...} span from the start of the buffer. Braces inside JSON strings
     * are not counted.
     */
    private void processBuffer() {
        // Braces are counted only outside strings, and a quote opens a string only once an object
        // has started.
        int openCount = 0;
        int closeCount = 0;
        int garbageCount = 0;
        int position = 0;
        char token;
        boolean inString = false;
        boolean escaped = false;
        while (position < offset) {
            token = buffer[position];
            if (escaped) {
                escaped = false;
            } else if (inString) {
                if (token == '\\') {
                    escaped = true;
                } else if (token == '"') {
                    inString = false;
                }
            } else if (token == '"' && openCount > 0) {
                inString = true;
            } else if (token == '{') {
                openCount++;
            } else if (token == '}') {
                closeCount++;
            }

            // Balance means the object ends at position. Every character before the first '{',
            // including whitespace such as a newline between messages, counts as garbage and
            // resets the counters.
            if (openCount > 0 && openCount == closeCount) {
                break;
            } else if (openCount == 0 || openCount < closeCount) {
                openCount = 0;
                closeCount = 0;
                garbageCount++;
            }
            position++;
        }
        // No complete message in the buffer yet
        if (position == offset) {
            // Zero makes the extraction check below fail, so an incomplete buffer stays untouched,
            // garbage included, until more data arrives.
            position = 0;
        }

        // Garbage is removed only when a complete object follows it, because extractMessage shifts
        // out everything before endPosition; until then it is counted again on each call.
        if (garbageCount > 0) {
            log.error("Invalid JSON was received. Discarded " + garbageCount + " characters.");
        }

        // Whenever an object was found, position is at least garbageCount + 1. Example: for
        // ab{"x":"}"}{ with offset 12, two characters are garbage, the '}' inside the string at
        // index 8 is skipped, the object closes at index 10, and extractMessage(2, 11) parses it;
        // the last '{' moves to index 0 and waits for more input.
        if (position > garbageCount) {
            extractMessage(garbageCount, position + 1);
            if (offset > 0) {
                // Recursion handles several messages that arrived in one read, one level per
                // message.
                processBuffer();
            }
        }

        // A full buffer that still holds no complete object can never complete, so all of it is
        // dropped.
        if (offset == buffer.length) {
            offset = 0;
            log.error("Invalid message - Too long.");
        }
    }

    /**
     * Treats the package as in the background unless the first entry in the running process list
     * belongs to it; a null list also counts as background.
     */
    private boolean isAppInBackground(Context context,String packageName) {
        boolean isBackground;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null || runningProcesses.get(0) == null || !runningProcesses.get(0).processName.equals(packageName)) {
            isBackground = true;
        } else {
            isBackground = false;
        }
        return isBackground;
    }

    private void extractMessage(int startPosition, int endPosition) {

        String opCode = "";

        try {
            // endPosition is exclusive, one past the closing brace.
            String jsonString = String.valueOf(Arrays.copyOfRange(buffer, startPosition, endPosition));
            JSONObject json = new JSONObject(jsonString);
            // An absent id gives an empty string, which selects the event branch below.
            String id = json.optString("id");
            opCode = json.getString("op");
            // An op name that is not an Op constant throws IllegalArgumentException, and so do
            // unknown status, SDP type and resolution code names further down; all of them reach
            // the same handler and are logged as an unrecognized op code.
            Op op = Op.valueOf(opCode);
            if (id.isEmpty()) {
                JSONObject message = json.optJSONObject("parameters");
                JSONObject jsonObject;
                JSONArray jsonArray;
                String endpoint;
                CallUser user;
                String sdpType;
                String sdpDescription;
                String sdpMid;
                int sdpMLineIndex;
                CallResolution callResolution;
                CallResolution.Code code;
                String description;
                switch (op) {
                    case requestCall:
                        jsonObject = message.getJSONObject("user");
                        long userId = jsonObject.getLong("userId");
                        String firstName = jsonObject.getString("firstName");
                        String lastName = jsonObject.getString("lastName");
                        endpoint = jsonObject.optString("endpoint", null);
                        String photo = jsonObject.optString("photoUrl", null);
                        // A literal "null" text, in any letter case, becomes a real null photo.
                        photo=checkForNullString(photo);
                        String status = jsonObject.optString("status");
                        // An absent or empty status is read as OFFLINE.
                        CallUser.Status callerStatus = status.isEmpty()
                             ? CallUser.Status.OFFLINE
                             : CallUser.Status.valueOf(status);
                        user = new CallUser(userId, firstName, lastName, endpoint, callerStatus, photo);
                        boolean audioOnly = message.optBoolean("audioOnly", false);
                        JSONObject custom =message.optJSONObject("custom");
                        // The lobby path applies only when custom names the lobby package as
                        // clientType and that package is installed; the notifier then gets no call
                        // request, and the app is brought up only if it is not already in front.
                        if(custom != null && LOBBY_APP_PACKAGE_NAME.equals(custom.optString("clientType")) && isAppInstalled(context, LOBBY_APP_PACKAGE_NAME)) {
                             log.debug("LOBBY call client incoming call.");
                             try {
                             if (isAppInBackground(context, LOBBY_APP_PACKAGE_NAME)) {
                                 log.debug("LOBBY call client in background. Trying to launch it.");
                                 Intent launchIntent=context.getPackageManager().getLaunchIntentForPackage(LOBBY_APP_PACKAGE_NAME);
                                 if(launchIntent!=null) {
                                     context.startActivity(launchIntent);
                                 }
                             }
                             }catch (ActivityNotFoundException activityNotFoundException){
                                 log.debug("Could not start lobby app.");
                             }
                        }else {
                            // Every other call reaches the notifier, followed by the custom block
                            // when there is one.
                            notifier.onCallRequest(user, audioOnly);
                            if(custom!=null)
                               notifier.onRtcCustom(custom);
                        }
                        break;
                    case contactUpdate:
                        // A missing fullUpdate flag is read as false.
                        boolean fullUpdate = message.optBoolean("fullUpdate");
                        // As in requestCall, endpoint and photoUrl are optional for each contact.
                        jsonArray = message.getJSONArray("contacts");
                        ArrayList<CallUser> userArrayList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String statusVal = jsonObject.optString("status");
                            CallUser.Status contactStatus = statusVal.isEmpty()
                                    ? CallUser.Status.OFFLINE
                                    : CallUser.Status.valueOf(statusVal);
                            user = new CallUser(
                                    jsonObject.getLong("userId"),
                                    jsonObject.getString("firstName"),
                                    jsonObject.getString("lastName"),
                                    jsonObject.optString("endpoint", null),
                                    contactStatus,
                                    jsonObject.optString("photoUrl", null));
                            userArrayList.add(user);
                        }
                        notifier.onContactUpdates(userArrayList, fullUpdate);
                        break;
                    case rtcOffer:
                        jsonObject = message.getJSONObject("offer");
                        // The type text is upper-cased to match the SessionDescription.Type names,
                        // so "offer" becomes OFFER.
                        sdpType = jsonObject.getString("type").toUpperCase();
                        sdpDescription = jsonObject.getString("sdp");
                        SessionDescription offer = new SessionDescription(SessionDescription.Type.valueOf(sdpType), sdpDescription);
                        notifier.onRtcOffer(offer);
                        break;
                    case rtcAnswer:
                        jsonObject = message.getJSONObject("answer");
                        sdpType = jsonObject.getString("type").toUpperCase();
                        sdpDescription = jsonObject.getString("sdp");
                        SessionDescription answer = new SessionDescription(SessionDescription.Type.valueOf(sdpType), sdpDescription);
                        notifier.onRtcAnswer(answer);
                        break;
                    case rtcIceCandidate:
                        jsonObject = message.getJSONObject("iceCandidate");
                        sdpMid = jsonObject.getString("sdpMid");
                        sdpMLineIndex = jsonObject.getInt("sdpMLineIndex");
                        String candidate = jsonObject.getString("candidate");
                        IceCandidate iceCandidate = new IceCandidate(sdpMid, sdpMLineIndex, candidate);
                        notifier.onRtcIceCandidate(iceCandidate);
                        break;
                    case callAccepted:
                        notifier.onCallAccept();
                        break;
                    case callEnded:
                        jsonObject = message.getJSONObject("callResolution");
                        code = CallResolution.Code.valueOf(jsonObject.getString("code"));
                        description = jsonObject.getString("description");
                        callResolution = new CallResolution(code, description);
                        notifier.onCallEnd(callResolution);
                        break;
                    case rtcCustom:
                        log.info(message.toString());
                        // A mediaStateChange object gives one callback per key, with the key as
                        // the source name and its boolean value as the muted flag, so
                        // {"a":true,"b":false} yields two calls; any other custom payload is
                        // passed on whole.
                        if (message.has("mediaStateChange")) {
                            jsonObject = message.getJSONObject("mediaStateChange");
                            Iterator<String> iterator = jsonObject.keys();
                            String source;
                            while (iterator.hasNext()) {
                                source = iterator.next();
                                boolean muted = jsonObject.getBoolean(source);
                                notifier.onMediaStateChange(source, muted);
                            }
                        } else {
                            notifier.onRtcCustom(message);
                        }
                        break;
                    // These ops are handled only as replies carrying an id; without one they are
                    // logged and dropped.
                    case ping:
                    case authenticate:
                    case acceptCall:
                    case declineCall:
                    case hangUpCall:
                        log.warn("{} message received with no ID. Ignoring it.", opCode);
                        break;
                    default:
                        log.error("Unhandled op code: {}", opCode);
                }

            } else {
                // Removing the request also stamps the Outbox receive time, which clears the
                // watchdog's waiting condition in ConnectionManager until the next send stamp.
                OutboundMessage outboundMessage = outbox.removeSent(id);
                if (outboundMessage != null) {
                    outboundMessage.handleResponse(json);
                } else {
                    log.warn("A response was received for a request that was not found in the outbox.");
                }
            }

        } catch (JSONException e) {
            log.error(e.getMessage());
        } catch (IllegalArgumentException e) {
            log.warn("Unrecognized op code: {}", opCode);
        }
        // Runs after both successful parses and caught JSON or argument errors, so a bad object is
        // skipped rather than found again on the next scan.
        shiftBuffer(endPosition);
    }

    /**
     * Relies on getApplicationInfo throwing NameNotFoundException for a package the package
     * manager does not report.
     */
    public boolean isAppInstalled(Context context,String packageName) {
        boolean isAppInstalled;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    private String checkForNullString(String value) {
        if (value != null && value.equalsIgnoreCase("null")) {
             log.warn("Got string value null from signal server. converting it to null object");
            return null;
        }
        return value;
    }

    /**
     * Moves the unread tail, from start up to offset, to the front; with offset 12 and start 11,
     * one character moves to index 0 and offset becomes 1.
     */
    private void shiftBuffer(int start) {
        int count = offset - start;
        System.arraycopy(buffer, start, buffer, 0, count);
        offset = count;
    }
}
