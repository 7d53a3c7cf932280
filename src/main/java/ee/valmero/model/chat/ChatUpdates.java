/*
 * Neither list is defaulted to empty, so each must be null-checked before iterating, even when the
 * other list has items.
 */
package ee.valmero.model.chat;

import java.util.List;

/**
 * New posts and events of one chat since a given time; either list is null when there is nothing
 * new of that kind.
 */
public class ChatUpdates {
    private List<ChatPost> posts;

    private List<ChatEvent> events;

    public List<ChatPost> getPosts() {
        return posts;
    }

    public void setPosts(List<ChatPost> posts) {
        this.posts = posts;
    }

    public List<ChatEvent> getEvents() {
        return events;
    }

    public void setEvents(List<ChatEvent> events) {
        this.events = events;
    }
}
