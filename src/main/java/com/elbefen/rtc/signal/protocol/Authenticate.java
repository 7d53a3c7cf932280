/*
 * Sends the call token, region and app credentials. It then turns the reply into a CallUser,
 * records it on SignalClient and returns it.
 */
package com.elbefen.rtc.signal.protocol;

import com.elbefen.rtc.signal.SignalClient;
import com.elbefen.rtc.signal.event.ResponseListener;
import com.elbefen.rtc.signal.type.CallUser;
import com.elbefen.rtc.signal.type.Op;
import com.elbefen.rtc.signal.type.Region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the connection in. The reply's parameters hold the logged-in user:
 * {"user": {"userId", "firstName", "lastName", "endpoint", "status", "photoUrl"}}, read the same
 * way as the user of a requestCall event. That user becomes SignalClient's call user and is what
 * onSuccess receives.
 */
public class Authenticate extends OutboundMessage {

    private final String callToken;
    private final Region region;
    private final String appId;
    private final String appToken;

    public Authenticate(String callToken, Region region, String appId, String appToken, ResponseListener listener) {
        super(Op.authenticate, listener);
        this.callToken = callToken;
        this.region = region;
        this.appId = appId;
        this.appToken = appToken;
    }

    @Override
    protected JSONObject getParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("callToken", callToken);
        // A null region makes put drop the key, so the request then has no region field.
        parameters.put("region", region != null ? region.name() : null);
        parameters.put("appId", appId);
        parameters.put("appToken", appToken);
        return parameters;
    }

    @Override
    protected Object parseResult(JSONObject parameters) throws JSONException {
        // A reply without parameters fails as E_INVALID_JSON through handleResponse, and the call
        // user is not changed.
        if (parameters == null) {
            throw new JSONException("authenticate reply without parameters");
        }
        // A missing user object, userId, firstName or lastName also throws JSONException; endpoint
        // and photoUrl may be absent.
        JSONObject user = parameters.getJSONObject("user");
        String photo = user.optString("photoUrl", null);
        // optString gives the text "null" for a JSON null, so both that case and a literal "null"
        // end as no photo.
        if (photo != null && photo.equalsIgnoreCase("null")) {
            photo = null;
        }
        // An empty status becomes OFFLINE. A name outside Status makes valueOf throw, which
        // handleResponse reports as E_INVALID_PARAMETER_VALUE.
        String status = user.optString("status");
        CallUser callUser = new CallUser(
                user.getLong("userId"),
                user.getString("firstName"),
                user.getString("lastName"),
                user.optString("endpoint", null),
                status.isEmpty() ? CallUser.Status.OFFLINE : CallUser.Status.valueOf(status),
                photo);
        // Set before the listener runs, so getCallUser() already answers when onSuccess is called.
        SignalClient.getInstance().setCallUser(callUser);
        return callUser;
    }
}
