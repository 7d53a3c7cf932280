/*
 * Base of the push message types: resolves the notification type from the payload once and keeps
 * it final.
 */
package ee.valmero.model.push;

import android.util.Log;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;
import ee.valmero.model.enums.UserAppPushNotificationType;

import java.util.Map;

public class PushMessage {

    private static final String TAG = "PushMessage";

    private final UserAppPushNotificationType type;

    public PushMessage(Map<String, String> data) {
        this.type = getNotificationType(data);
    }

    /**
     * Made available for derived classes to be able to initialize PushMessage without data_payload
     * */
    protected PushMessage() {
        // Gives NONE, the same value an unreadable payload type produces.
        this.type = UserAppPushNotificationType.NONE;
    }

    public static UserAppPushNotificationType getNotificationType(Map<String, String> data) {
        try {
            // valueOf needs an exact, case-sensitive constant name; a null map, missing key or
            // unknown name throws, is logged and yields NONE.
            return UserAppPushNotificationType.valueOf(data.get(UserAppPushNotificationExtraKeys.TYPE.value()));
        } catch (Exception e) {
            Log.e(TAG, "Invalid push message type");
        }
        return UserAppPushNotificationType.NONE;
    }

    public UserAppPushNotificationType getType() {
        return type;
    }
}
