/*
 * Summary of one chat as shown in a history row: the other participant, the latest post, and the
 * id of the last post the user has seen, plus a disabled flag and the AI session state. The Long
 * fields and the references are null when absent, while disabled defaults to false.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;
import ee.valmero.model.enums.ChatAiStatus;

/**
 * A chat as listed in the chat history: the other party, the newest post and the id of the newest
 * post the current user has seen. Callers that only address a chat build one holding just the id.
 */
public class Chat extends BaseEntity {
    private static final long serialVersionUID = 20151112L;

    private User privateChatFriend;

    private ChatPost lastPost;

    /**
     * Boxed so it can be null. Compare it with equals, not ==, because two Long objects with the
     * same value outside the small-value cache are distinct objects.
     */
    private Long lastSeenPostId;

    /**
     * A primitive, so it is false unless set, and the chat then counts as enabled.
     */
    private boolean disabled;

    /**
     * Set while an AI (counsellor or chatbot) session runs in this chat; null otherwise.
     */
    private Long activeAiSessionId;

    /**
     * Flag shown to business users; null when no action is required.
     */
    private ChatAiStatus aiStatus;

    public User getPrivateChatFriend() {
        return privateChatFriend;
    }

    public void setPrivateChatFriend(User privateChatFriend) {
        this.privateChatFriend = privateChatFriend;
    }

    public ChatPost getLastPost() {
        return lastPost;
    }

    public void setLastPost(ChatPost lastPost) {
        this.lastPost = lastPost;
    }

    public Long getLastSeenPostId() {
        return lastSeenPostId;
    }

    public void setLastSeenPostId(Long lastSeenPostId) {
        this.lastSeenPostId = lastSeenPostId;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Long getActiveAiSessionId() {
        return activeAiSessionId;
    }

    public void setActiveAiSessionId(Long activeAiSessionId) {
        this.activeAiSessionId = activeAiSessionId;
    }

    public ChatAiStatus getAiStatus() {
        return aiStatus;
    }

    public void setAiStatus(ChatAiStatus aiStatus) {
        this.aiStatus = aiStatus;
    }
}
