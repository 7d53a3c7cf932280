// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: chats between two users (ChatService, MessageController).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One chat per pair of users, made on first use. Posts keep their author and time; each party's
 * last seen post is kept per chat. The app pages a chat newest first (lastKnownId caps the page,
 * startPostId is the offset, endPostId the page size - the names are the app's), and asks for new
 * posts oldest first by modification time. Events (typing, last post seen) reach the other party
 * through .../newWithEvents. A chat where a bot is active carries its session (MentalHealthApi's
 * aiSessionId) as activeAiSessionId.
 */
final class ChatApi {

    private final Store store;

    ChatApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/chat/recentWithNoChatsAppended", this::recentChats);
        r.get("/rest/chat/withUser/{userId}", c -> {
            ObjectNode chat = chatWith(c, c.varLong("userId"));
            if (chat != null) {
                c.ok(chatJson(chat, c.userId()));
            }
        });
        r.get("/rest/chat/post/byChat/{chatId}", this::postsPage);
        r.get("/rest/chat/post/byChat/{chatId}/new", c -> {
            ObjectNode chat = myChat(c);
            if (chat == null) {
                return;
            }
            Long lastModified = c.qLong("lastModified");
            Long lastKnownId = c.qLong("lastKnownId");
            List<ObjectNode> list = new ArrayList<>();
            for (ObjectNode p : postsOf(chat.get("id").asLong())) {
                if (lastModified != null ? at(p) > lastModified : p.get("id").asLong() > (lastKnownId == null ? 0 : lastKnownId)) {
                    list.add(p);
                }
            }
            c.ok(render(list, chat, c.userId()));
        });
        r.get("/rest/chat/post/byUser/{friendUserId}/new", c -> {
            Long friend = c.varLong("friendUserId");
            ObjectNode chat = friend == null ? null : store.chatBetween(c.userId(), friend);
            c.ok(chat == null ? Json.arr() : render(postsOf(chat.get("id").asLong()), chat, c.userId()));
        });
        r.get("/rest/chat/post/byChat/{chatId}/newWithEvents", this::newWithEvents);
        r.post("/rest/chat/post/update/forUser/{userId}", this::sendText);
        r.post("/rest/chat/last/post/seen", this::lastPostSeen);
        r.post("/rest/chat/event", this::event);
    }

    // ---------------------------------------------------------------- helpers

    private static long at(ObjectNode post) {
        return post.path("private").path("at").asLong();
    }

    private List<ObjectNode> postsOf(long chatId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode p : store.posts) {
            if (p.path("private").path("chatId").asLong() == chatId) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((ObjectNode p) -> p.get("id").asLong()));
        return list;
    }

    private static long otherParty(ObjectNode chat, long viewerId) {
        for (long id : Store.chatUserIds(chat)) {
            if (id != viewerId) {
                return id;
            }
        }
        return viewerId;
    }

    private static Long lastSeen(ObjectNode chat, long userId) {
        JsonNode v = chat.path("private").path("lastSeen").get(String.valueOf(userId));
        return v == null ? null : v.asLong();
    }

    /** ChatPost for the viewer: lastPostSeenByOther is what the other party has seen. */
    ObjectNode postJson(ObjectNode p, ObjectNode chat, long viewerId) {
        ObjectNode out = Json.pub(p);
        out.putObject("chat").put("id", chat.get("id").asLong());
        long authorId = p.path("private").path("userId").asLong();
        ObjectNode author = store.userSummary(authorId);
        ObjectNode user = out.putObject("user");
        user.put("id", authorId);
        Json.put(user, "firstname", Json.text(author, "firstname"));
        Json.put(user, "lastname", Json.text(author, "lastname"));
        Json.put(user, "fileUrl", Json.text(author, "fileUrl"));
        Json.put(user, "thumbnailUrl", Json.text(author, "thumbnailUrl"));
        Json.put(out, "lastPostSeenByOther", lastSeen(chat, otherParty(chat, viewerId)));
        return out;
    }

    private ArrayNode render(List<ObjectNode> posts, ObjectNode chat, long viewerId) {
        ArrayNode out = Json.arr();
        for (ObjectNode p : posts) {
            out.add(postJson(p, chat, viewerId));
        }
        return out;
    }

    /** Chat for the viewer: the other party as privateChatFriend, the newest post, own last seen, the bot's session. */
    private ObjectNode chatJson(ObjectNode chat, long viewerId) {
        ObjectNode out = Json.pub(chat);
        ObjectNode friend = store.userSummary(otherParty(chat, viewerId));
        String name = ((friend.path("firstname").asText("") + " " + friend.path("lastname").asText("")).trim());
        if (!name.isEmpty()) {
            friend.put("name", name);
        }
        out.set("privateChatFriend", friend);
        List<ObjectNode> posts = postsOf(chat.get("id").asLong());
        if (!posts.isEmpty()) {
            out.set("lastPost", postJson(posts.get(posts.size() - 1), chat, viewerId));
        }
        Json.put(out, "lastSeenPostId", lastSeen(chat, viewerId));
        Json.put(out, "activeAiSessionId", chat.path("private").get("aiSessionId"));
        return out;
    }

    /** The chat with another user, made when missing; answers 404 itself when there is no such user. */
    ObjectNode chatWith(Call c, Long otherUserId) {
        if (otherUserId == null || store.user(otherUserId) == null || otherUserId == c.userId()) {
            c.notFound("USER_NOT_FOUND");
            return null;
        }
        ObjectNode chat = store.chatBetween(c.userId(), otherUserId);
        return chat != null ? chat : store.newChat(store.newId(), c.userId(), otherUserId);
    }

    /** The chat of the path's {chatId} if the viewer is in it; answers 404 itself otherwise. */
    ObjectNode myChat(Call c) {
        Long chatId = c.varLong("chatId");
        ObjectNode chat = chatId == null ? null : store.chats.get(chatId);
        if (chat == null || !Store.chatUserIds(chat).contains(c.userId())) {
            c.notFound("CHAT_NOT_FOUND");
            return null;
        }
        return chat;
    }

    // ---------------------------------------------------------------- endpoints

    private void recentChats(Call c) {
        String filter = c.q("nameFilter") == null ? null : c.q("nameFilter").toLowerCase(Locale.ROOT);
        long offset = c.qLong("startPostId") == null ? 0 : Math.max(0, c.qLong("startPostId"));
        long size = c.qLong("endPostId") == null ? Long.MAX_VALUE : Math.max(0, c.qLong("endPostId"));
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode chat : store.chats.values()) {
            if (!Store.chatUserIds(chat).contains(c.userId()) || postsOf(chat.get("id").asLong()).isEmpty()) {
                continue;
            }
            if (filter != null) {
                ObjectNode friend = store.userSummary(otherParty(chat, c.userId()));
                String name = (friend.path("firstname").asText("") + " " + friend.path("lastname").asText("")).toLowerCase(Locale.ROOT);
                if (!name.contains(filter)) {
                    continue;
                }
            }
            mine.add(chat);
        }
        mine.sort(Comparator.comparingLong((ObjectNode ch) -> -store.lastPostId(ch.get("id").asLong())));
        ArrayNode out = Json.arr();
        for (int i = (int) Math.min(offset, mine.size()); i < mine.size() && out.size() < size; i++) {
            out.add(chatJson(mine.get(i), c.userId()));
        }
        c.ok(out);
    }

    private void postsPage(Call c) {
        ObjectNode chat = myChat(c);
        if (chat == null) {
            return;
        }
        Long cap = c.qLong("lastKnownId");
        long offset = c.qLong("startPostId") == null ? 0 : Math.max(0, c.qLong("startPostId"));
        long size = c.qLong("endPostId") == null ? Long.MAX_VALUE : Math.max(0, c.qLong("endPostId"));
        List<ObjectNode> desc = new ArrayList<>();
        for (ObjectNode p : postsOf(chat.get("id").asLong())) {
            if (cap == null || p.get("id").asLong() <= cap) {
                desc.add(0, p);
            }
        }
        List<ObjectNode> page = new ArrayList<>();
        for (int i = (int) Math.min(offset, desc.size()); i < desc.size() && page.size() < size; i++) {
            page.add(desc.get(i));
        }
        c.ok(render(page, chat, c.userId()));
    }

    private void newWithEvents(Call c) {
        ObjectNode chat = myChat(c);
        if (chat == null) {
            return;
        }
        long since = c.qLong("lastModified") == null ? Long.MAX_VALUE : c.qLong("lastModified");
        List<ObjectNode> newPosts = new ArrayList<>();
        for (ObjectNode p : postsOf(chat.get("id").asLong())) {
            if (at(p) > since) {
                newPosts.add(p);
            }
        }
        ArrayNode events = Json.arr();
        for (ObjectNode e : store.chatEvents) {
            JsonNode priv = e.path("private");
            if (priv.path("chatId").asLong() == chat.get("id").asLong() && priv.path("userId").asLong() != c.userId()
                    && priv.path("at").asLong() > since) {
                events.add(Json.pub(e));
            }
        }
        ObjectNode out = Json.obj();
        if (!newPosts.isEmpty()) {
            out.set("posts", render(newPosts, chat, c.userId()));
        }
        if (events.size() > 0) {
            out.set("events", events);
        }
        c.ok(out);
    }

    private void sendText(Call c) {
        String content = Json.text(c.json(), "content");
        if (content == null) {
            c.badRequest("CONTENT_REQUIRED");
            return;
        }
        ObjectNode chat = chatWith(c, c.varLong("userId"));
        if (chat == null) {
            return;
        }
        ObjectNode post = store.addPost(chat, store.newId(), c.userId(), content, Instant.now());
        // the author has seen their own post
        ((ObjectNode) chat.path("private").path("lastSeen")).put(String.valueOf(c.userId()), post.get("id").asLong());
        c.ok(postJson(post, chat, c.userId()));
    }

    private void lastPostSeen(Call c) {
        JsonNode b = c.json();
        Long chatId = Json.idOf(b, "chat");
        Long postId = Json.idOf(b, "chatPost");
        ObjectNode chat = chatId == null ? null : store.chats.get(chatId);
        if (chat == null || postId == null || !Store.chatUserIds(chat).contains(c.userId())) {
            c.notFound("CHAT_NOT_FOUND");
            return;
        }
        ObjectNode seen = (ObjectNode) chat.path("private").path("lastSeen");
        Long before = lastSeen(chat, c.userId());
        if (before == null || postId > before) {
            seen.put(String.valueOf(c.userId()), postId);
            addEvent(chat, c.userId(), "LAST_POST_SEEN_CHANGED", postId);
        }
        c.empty(200);
    }

    private void event(Call c) {
        JsonNode b = c.json();
        Long chatId = Json.idOf(b, "chat");
        ObjectNode chat = chatId == null ? null : store.chats.get(chatId);
        String type = Json.text(b, "eventType");
        if (chat == null || type == null || !Store.chatUserIds(chat).contains(c.userId())) {
            c.notFound("CHAT_NOT_FOUND");
            return;
        }
        c.ok(Json.pub(addEvent(chat, c.userId(), type, Json.id(b, "lastPostSeenId"))));
    }

    private ObjectNode addEvent(ObjectNode chat, long userId, String type, Long lastPostSeenId) {
        Instant now = Instant.now();
        ObjectNode e = Json.obj();
        e.put("id", store.newId());
        e.putObject("chat").put("id", chat.get("id").asLong());
        e.put("eventType", type);
        Json.put(e, "lastPostSeenId", lastPostSeenId);
        e.putObject("user").put("id", userId);
        e.put("created", Json.date(now));
        ObjectNode priv = e.putObject("private");
        priv.put("chatId", chat.get("id").asLong());
        priv.put("userId", userId);
        priv.put("at", now.toEpochMilli());
        store.chatEvents.add(e);
        return e;
    }

    /** Test side: an event (TYPING_START, TYPING_END) from a user of the chat, as if their app had sent it. */
    void event(long userId, long chatId, String type) {
        addEvent(store.chats.get(chatId), userId, type, null);
    }

    /** Test side: the chat's events in order, as the app reads them. */
    List<ObjectNode> events(long chatId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode e : store.chatEvents) {
            if (e.path("private").path("chatId").asLong() == chatId) {
                out.add(Json.pub(e));
            }
        }
        return out;
    }

    /** Test side: a post from one user to another, as if the other party had written it. */
    ObjectNode post(long fromUserId, long toUserId, String text) {
        ObjectNode chat = store.chatBetween(fromUserId, toUserId);
        if (chat == null) {
            chat = store.newChat(store.newId(), fromUserId, toUserId);
        }
        ObjectNode post = store.addPost(chat, store.newId(), fromUserId, text, Instant.now());
        ((ObjectNode) chat.path("private").path("lastSeen")).put(String.valueOf(fromUserId), post.get("id").asLong());
        return postJson(post, chat, toUserId);
    }
}
