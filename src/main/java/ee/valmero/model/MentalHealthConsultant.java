/*
 * Pairs a User with a chatbot flag. It does not extend BaseEntity, so it has no id or serial
 * version of its own; both fields start null.
 */
package ee.valmero.model;

/**
 * The consultant (and whether a chatbot assists) the user is routed to.
 */
public class MentalHealthConsultant {
    private User user;
    private Boolean chatBotEnabled;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getChatBotEnabled() {
        return chatBotEnabled;
    }

    public void setChatBotEnabled(Boolean chatBotEnabled) {
        this.chatBotEnabled = chatBotEnabled;
    }
}
