/*
 * Base of every request: subclasses give the op and parameters and may parse the reply, while this
 * class adds the id, builds the frame and routes the reply. A message is built and sent as its
 * toString text. It then gets one handleResponse or reportFailure, which posts the outcome to the
 * listener on the main thread.
 */
package com.elbefen.rtc.signal.protocol;

import android.os.Handler;
import android.os.Looper;

import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.exception.SignalException;
import com.elbefen.rtc.signal.type.Op;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One request to the signal server. toString() is the frame the MessageWriter sends:
 * {"id": "<unique id>", "op": "<op>", "parameters": {...}}.
 *
 * The reply carries the same id and op. A reply with an "error" object
 * ({"code": "<SignalException.Code name>", "detail": "..."}) fails the request; any other reply
 * succeeds, and its "parameters" object (or null) is the result.
 *
 * Listener calls are posted to the main looper, the same way Notifier delivers events.
 */
public abstract class OutboundMessage {

    private static final Logger log = LoggerFactory.getLogger("OutboundMessage");
    /**
     * Shared by all messages; listener calls wait in the main looper's queue.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String id;
    private final Op op;
    private final ResponseListener listener;

    protected OutboundMessage(Op op, ResponseListener listener) {
        // A random id for each object, so each reply can be matched to its request; sending the
        // same object again reuses the id.
        this.id = UUID.randomUUID().toString();
        this.op = op;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    /**
     * The request's parameters. Requests without parameters send an empty object.
     */
    protected JSONObject getParameters() throws JSONException {
        return new JSONObject();
    }

    /**
     * Turns the reply's parameters into the object handed to onSuccess.
     */
    protected Object parseResult(JSONObject parameters) throws JSONException {
        return parameters;
    }

    /**
     * Called by the MessageReader with the whole reply frame.
     */
    public void handleResponse(JSONObject json) {
        // Checked first, so an error reply fails even if it also carries parameters, and
        // parseResult never sees it.
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            reportFailure(toSignalException(error));
            return;
        }
        Object result;
        try {
            // parseResult runs on the thread that called handleResponse; a missing parameters
            // object is passed as null.
            result = parseResult(json.optJSONObject("parameters"));
        } catch (JSONException e) {
            reportFailure(new SignalException(SignalException.Code.E_INVALID_JSON, e.getMessage()));
            return;
        } catch (IllegalArgumentException e) {
            reportFailure(new SignalException(SignalException.Code.E_INVALID_PARAMETER_VALUE, e.getMessage()));
            return;
        }
        // With no listener the result is dropped, but what parseResult already did, such as
        // Authenticate setting the call user, still stands.
        if (listener != null) {
            handler.post(() -> listener.onSuccess(result));
        }
    }

    /**
     * Public, so a request can be failed without a reply; as with success, the call is posted to
     * the main thread and skipped without a listener.
     */
    public void reportFailure(SignalException e) {
        if (listener != null) {
            handler.post(() -> listener.onFailure(e));
        }
    }

    /**
     * A code this client does not know becomes E_INTERNAL, with the server's code kept in the
     * detail.
     */
    private static SignalException toSignalException(JSONObject error) {
        // Example: {"code":"E_X","detail":"d"}, where no constant is named E_X, gives E_INTERNAL
        // with detail "E_X: d".
        String code = error.optString("code");
        String detail = error.optString("detail", null);
        try {
            return new SignalException(SignalException.Code.valueOf(code), detail);
        } catch (IllegalArgumentException e) {
            return new SignalException(SignalException.Code.E_INTERNAL, detail == null ? code : code + ": " + detail);
        }
    }

    @Override
    public String toString() {
        // Built anew on each call, so getParameters runs every time the text is taken.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("op", op.name());
            json.put("parameters", getParameters());
        } catch (JSONException e) {
            // Only a value JSON cannot hold (NaN, infinity) gets here; the frame then goes out
            // without parameters and the server's error reply fails the request.
            log.error("Could not build the parameters of {}: {}", op, e.getMessage());
        }
        return json.toString();
    }
}
