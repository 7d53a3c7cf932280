/*
 * Marks, for one user and one chat, the post that user last saw. It holds the ChatPost itself, not
 * the Long id that ChatEvent keeps.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;

/**
 * Declares no id of its own; identity comes from BaseEntity.
 */
public class ChatLastPostSeen extends BaseEntity {
    private static final long serialVersionUID = 20151112L;

    private Chat chat;

    private ChatPost chatPost;

    private User user;

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public ChatPost getChatPost() {
        return chatPost;
    }

    public void setChatPost(ChatPost chatPost) {
        this.chatPost = chatPost;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
