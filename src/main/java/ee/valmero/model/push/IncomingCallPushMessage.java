/*
 * Incoming call push message carrying the caller's first and last name and endpoint, built on
 * PushMessage directly, so no user or content id is required.
 */
package ee.valmero.model.push;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;

import java.util.Map;

public class IncomingCallPushMessage extends PushMessage {

    private final String callerFirstName;
    private final String callerLastName;
    private final String callerEndpoint;

    public IncomingCallPushMessage(Map<String, String> dataMap) {
        super(dataMap);
        // Copied as raw strings without parsing, so a missing key yields null instead of an
        // exception.
        this.callerFirstName = dataMap.get(UserAppPushNotificationExtraKeys.CALL_FIRSTNAME.value());
        this.callerLastName = dataMap.get(UserAppPushNotificationExtraKeys.CALL_LASTNAME.value());
        this.callerEndpoint = dataMap.get(UserAppPushNotificationExtraKeys.CALL_ENDPOINT.value());
    }

    public String getCallerEndpoint() { return callerEndpoint; }
    public String getCallerFirstName() {
        return callerFirstName;
    }

    public String getCallerLastName() {
        return callerLastName;
    }

}
