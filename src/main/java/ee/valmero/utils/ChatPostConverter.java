package ee.valmero.utils;

import android.content.Context;

import ee.valmero.model.MessageItemData;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.enums.ChatPostType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns chat posts into the data the chat views bind.
 */
public class ChatPostConverter {

    private static final String TIME_PATTERN = "HH:mm";
    private static final String DATE_TIME_PATTERN = "dd.MM HH:mm";

    /**
     * The URL a view or another app should open for a post's file or thumbnail. Server URLs are
     * absolute and local paths (a post whose upload has not been replaced by the server copy yet)
     * must stay plain paths, so both come back unchanged; null stays null.
     */
    public static String convertFileUrl(UserSession userSession, String fileUrl) {
        return fileUrl;
    }

    /**
     * Message row data for a post. A post counts as incoming when the friend wrote it, and as seen
     * when it is the current user's post with an id up to lastPostSeenId (0 or null: nothing seen
     * yet). A document shows its original file name as the (download) link text.
     */
    public static MessageItemData convertToMessageItemData(Context context, UserSession userSession, Long friendUserId,
                                                           ChatPost post, Long lastPostSeenId) {
        boolean incoming = isIncoming(friendUserId, post);
        boolean document = ChatPostType.DOCUMENT.name().equals(post.getPostType());
        String content = post.getContent();
        if (document && post.getOriginalFileName() != null) {
            content = post.getOriginalFileName();
        }
        int duration = post.getDuration() != null ? post.getDuration().intValue() : 0;
        return new MessageItemData(post.getId(), post.getCreated(), incoming, null,
                convertFileUrl(userSession, post.getFileUrl()), content, duration,
                document ? MessageItemData.TYPE_DOCUMENT : MessageItemData.TYPE_MESSAGE, false,
                isSeenByOther(incoming, post, lastPostSeenId),
                getChatPostTimeWithMoreInfo(context, userSession, post));
    }

    /**
     * Plain text row for a post whose text was replaced (e.g. a translated auto-response); the view
     * shows the post time itself.
     */
    public static MessageItemData convertToSimpleMessageItemData(ChatPost post, boolean incoming, String text, Long lastPostSeenId) {
        return new MessageItemData(post.getId(), post.getCreated(), incoming, null, null, text, 0,
                MessageItemData.TYPE_MESSAGE, false, isSeenByOther(incoming, post, lastPostSeenId), null);
    }

    /**
     * The post time: "HH:mm" for a post from today, "dd.MM HH:mm" for an older one; "" without a
     * date.
     */
    public static String getChatPostTimeWithMoreInfo(Context context, UserSession userSession, ChatPost post) {
        Date created = post != null ? post.getCreated() : null;
        if (created == null) {
            return "";
        }
        String pattern = DateUtil.isToday(created) ? TIME_PATTERN : DATE_TIME_PATTERN;
        return new SimpleDateFormat(pattern, Locale.US).format(created);
    }

    private static boolean isIncoming(Long friendUserId, ChatPost post) {
        return friendUserId != null && post.getUser() != null && friendUserId.equals(post.getUser().getId());
    }

    private static boolean isSeenByOther(boolean incoming, ChatPost post, Long lastPostSeenId) {
        return !incoming && lastPostSeenId != null && lastPostSeenId != 0
                && post.getId() != null && post.getId() <= lastPostSeenId;
    }
}
