/*
 * Push message about a piece of content: adds content id, author and creation time to the friend
 * fields, falling back to the current moment for the time.
 */
package ee.valmero.model.push;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ContentPushMessage extends FriendPushMessage {
    private Date created;
    private final long contentId;
    private final String author;

    public ContentPushMessage(Map<String, String> dataMap) {
        super(dataMap);

        // A missing or non-numeric content id throws NumberFormatException, failing construction.
        this.contentId = Long.valueOf(dataMap.get(UserAppPushNotificationExtraKeys.CONTENT_ID.value()));
        this.author = dataMap.get(UserAppPushNotificationExtraKeys.AUTHOR.value());

        String createdString = dataMap.get(UserAppPushNotificationExtraKeys.CREATED.value());

        // The deprecated Date(String) constructor throws IllegalArgumentException on text it
        // cannot parse; that case and an absent value both give the time of construction.
        try {
            if (createdString != null)
                this.created = new Date(createdString);
            else
                this.created = Calendar.getInstance().getTime();
        } catch (Exception e) {
            this.created = Calendar.getInstance().getTime();
        }
    }

    public Date getCreated() {
        return created;
    }

    public long getContentId() {
        return contentId;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String toString() {
        // Lists only this class's fields, not the type or friend user id.
        return "ContentPushMessage{" +
                "created=" + created +
                ", contentId=" + contentId +
                ", author='" + author + '\'' +
                '}';
    }
}
