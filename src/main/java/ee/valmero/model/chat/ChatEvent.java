/*
 * Records one event of a given type by a user in a chat. The last post seen is kept as a plain
 * Long id rather than as a ChatPost reference.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;
import ee.valmero.model.enums.ChatEventType;

/**
 * Declares no id field or id override and relies on BaseEntity for identity.
 */
public class ChatEvent extends BaseEntity {
    private static final long serialVersionUID = 20220303L;

    private Chat chat;

    private ChatEventType eventType;

    private Long lastPostSeenId;

    private User user;

    public ChatEventType getEventType() {
        return eventType;
    }

    public void setEventType(ChatEventType eventType) {
        this.eventType = eventType;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public Long getLastPostSeenId() {
        return lastPostSeenId;
    }

    public void setLastPostSeenId(Long lastPostSeenId) {
        this.lastPostSeenId = lastPostSeenId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
