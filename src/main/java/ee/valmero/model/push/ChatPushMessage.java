/*
 * Chat push message adding chat id, message text, post type and a voice flag to the content
 * fields, all read once from the payload in the constructor.
 */
package ee.valmero.model.push;

import ee.valmero.model.enums.UserAppPushNotificationExtraKeys;

import java.util.Map;

public class ChatPushMessage extends ContentPushMessage {

    private Long chatId;
    private String message;
    private String postType;
    private final boolean isVoice;

    public ChatPushMessage(Map<String, String> dataMap) {
        super(dataMap);
        // Long.valueOf throws NumberFormatException when the chat id is absent or not numeric, so
        // such a payload cannot be built.
        this.chatId = Long.valueOf(dataMap.get(UserAppPushNotificationExtraKeys.CHAT_ID.value()));

        // parseBoolean yields true only for "true" in any letter case; a missing key gives false.
        this.isVoice = Boolean.parseBoolean(dataMap.get(UserAppPushNotificationExtraKeys.IS_VOICE.value()));

        this.message = dataMap.get(UserAppPushNotificationExtraKeys.MESSAGE.value());

        this.postType = dataMap.get(UserAppPushNotificationExtraKeys.CHAT_POST_TYPE.value());
    }

    public boolean isVoice() {
        return isVoice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public String getPostType() {
        return postType;
    }
}
