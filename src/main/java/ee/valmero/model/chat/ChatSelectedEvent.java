/*
 * Event object bundling what a listener needs to open a chat screen. It has no argument
 * constructor, so the sender fills it through setters; chatDisabled stays false unless set.
 */
package ee.valmero.model.chat;

import ee.valmero.model.User;

/**
 * What the chat screen needs to open: the chat id (null when not yet known), the other user, the
 * disabled flag and the active AI session id.
 */
public class ChatSelectedEvent {
    private Long chatId;

    private User user;

    private boolean chatDisabled;

    /**
     * Boxed so it can stay null when no AI session is running.
     */
    private Long activeAiSessionId;

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isChatDisabled() {
        return chatDisabled;
    }

    public void setChatDisabled(boolean chatDisabled) {
        this.chatDisabled = chatDisabled;
    }

    public Long getActiveAiSessionId() {
        return activeAiSessionId;
    }

    public void setActiveAiSessionId(Long activeAiSessionId) {
        this.activeAiSessionId = activeAiSessionId;
    }
}
