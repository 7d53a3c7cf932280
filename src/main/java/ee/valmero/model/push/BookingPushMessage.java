/*
 * Booking push message that adds a booking status string on top of the content fields.
 */
package ee.valmero.model.push;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;

import java.util.Map;

public class BookingPushMessage extends ContentPushMessage {
    private String status;


    public BookingPushMessage(Map<String, String> dataMap) {
        super(dataMap);
        // Null when the payload lacks the key.
        this.status = dataMap.get(UserAppPushNotificationExtraKeys.BOOKING_STATUS.value());
    }

    public String getStatus() {
        return status;
    }
}
