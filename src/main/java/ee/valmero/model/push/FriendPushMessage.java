/*
 * Push message linked to another user, reading that user's id from the payload.
 */
package ee.valmero.model.push;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;

import java.util.Map;

public class FriendPushMessage extends PushMessage {
    /**
     * -1 is kept when the payload has no user id.
     */
    private Long friendUserId = -1L;

    public FriendPushMessage(Map<String, String> dataMap) {
        super(dataMap);
        String friendUserIdString = dataMap.get(UserAppPushNotificationExtraKeys.USER_ID.value());
        // A present but non-numeric id throws NumberFormatException.
        if (friendUserIdString != null)
            this.friendUserId = Long.valueOf(friendUserIdString);
    }

    public Long getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(Long friendUserId) {
        this.friendUserId = friendUserId;
    }
}
