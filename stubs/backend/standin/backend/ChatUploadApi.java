// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: chat attachments (PostController's chat uploads),
// chat moderation (ChatController) and the seeded chat of metadata rows.
//
// Endpoints:
//   POST /rest/chat/post/{chatId}/{kind}?path&title&uploadId        kind document|picture|video: ChatPost
//   POST /rest/chat/post/user/{chatUserId}/{kind}?path&title&uploadId  the same, to the chat with that user
//   GET  /publicrest/chat/file/{token}                               the uploaded bytes, at its post's fileUrl
//                                                                    (no session: Android's DownloadManager fetches it)
//   POST /rest/post/picture/type/PROFILE_ALBUM/add/{fileName}?title&uploadId   multipart part "image": the
//                                         session user's new profile picture; fileUrl/thumbnailUrl point at it; Post
//   GET  /publicrest/user/picture/{token}  that picture's bytes
//   POST /rest/chat/toggle/disabled       Chat{id} in: the provider in the chat flips its "disabled"; 200 / 403 / 404
//   POST /rest/chat/bot/disabled          Chat{id} in: the provider ends the chat bot session (activeAiSessionId)
// Seed: seed-chat.json, chats whose posts carry metadata rows (business card, link preview, YouTube).
// The multipart body's one part is the file (its filename is the sender's path: the base name is kept).
// While dropUploads is set (a test's "the network drops uploads"), an upload's connection is closed
// without an answer.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

final class ChatUploadApi {

    private static final JsonNode SEED = Json.loadSeed("seed-chat.json");
    private final Store store;
    private final ChatApi chatApi;
    volatile boolean dropUploads;

    ChatUploadApi(Store store, ChatApi chatApi) {
        this.store = store;
        this.chatApi = chatApi;
    }

    /** Back to the seed: uploads pass; the seeded chats of seed-chat.json are there. */
    void reset() {
        dropUploads = false;
        Instant now = Instant.now();
        for (JsonNode c : SEED.path("chats")) {
            ObjectNode chat = store.newChat(c.get("id").asLong(), c.get("userIds").get(0).asLong(), c.get("userIds").get(1).asLong());
            for (JsonNode p : c.path("posts")) {
                Instant at = now.minus(p.get("minutesAgo").asLong(), ChronoUnit.MINUTES);
                ObjectNode post = store.addPost(chat, p.get("id").asLong(), p.get("userId").asLong(), p.get("content").asText(), at);
                JsonNode m = p.path("metadata");
                if (m.has("type")) {
                    post.putArray("metadatas").addObject().put("type", m.get("type").asText())
                            .put("metadata", new String(Json.bytes(m.get("json")), StandardCharsets.UTF_8));
                }
                if (p.has("file")) {
                    String token = UUID.randomUUID().toString();
                    String url = "https://www.healthportal.example/publicrest/chat/file/" + token;
                    post.put("postType", p.get("postType").asText()).put("contentType", p.get("contentType").asText())
                            .put("originalFileName", p.get("originalFileName").asText()).put("fileUrl", url).put("thumbnailUrl", url);
                    ((ObjectNode) post.get("private")).put("file", p.get("file").asText()).put("token", token);
                }
                // both parties have seen the seeded conversation, as in the chats of seed.json
                for (JsonNode uid : c.get("userIds")) {
                    ((ObjectNode) chat.path("private").path("lastSeen")).put(uid.asText(), p.get("id").asLong());
                }
            }
        }
    }

    void register(Router r) {
        r.post("/rest/chat/post/{chatId}/{kind}", c -> upload(c, chatApi.myChat(c)));
        r.post("/rest/chat/post/user/{chatUserId}/{kind}", c -> upload(c, chatApi.chatWith(c, c.varLong("chatUserId"))));
        r.post("/rest/post/picture/type/PROFILE_ALBUM/add/{fileName}", this::profilePicture);
        r.get("/publicrest/user/picture/{token}", c -> {
            for (ObjectNode u : store.users.values()) {
                if (c.var("token").equals(u.path("private").path("pictureToken").asText())) {
                    c.status = 200;
                    c.out = Base64.getDecoder().decode(u.path("private").path("picture").asText());
                    c.contentType = u.path("private").path("pictureType").asText();
                    return;
                }
            }
            c.notFound("FILE_NOT_FOUND");
        });
        r.post("/rest/chat/toggle/disabled", c -> moderate(c, chat -> chat.put("disabled", !chat.path("disabled").asBoolean())));
        r.post("/rest/chat/bot/disabled", c -> moderate(c, chat -> Json.priv(chat).remove("aiSessionId")));
        r.get("/publicrest/chat/file/{token}", c -> {
            for (ObjectNode p : store.posts) {
                if (c.var("token").equals(p.path("private").path("token").asText())) {
                    c.status = 200;
                    c.out = Base64.getDecoder().decode(p.path("private").path("file").asText());
                    c.contentType = p.path("contentType").asText();
                    return;
                }
            }
            c.notFound("FILE_NOT_FOUND");
        });
    }

    /** A change to a chat the caller is in, made only by a service provider. */
    private void moderate(Call c, java.util.function.Consumer<ObjectNode> change) {
        Long chatId = Json.id(c.json(), "id");
        ObjectNode chat = chatId == null ? null : store.chats.get(chatId);
        if (chat == null || !Store.chatUserIds(chat).contains(c.userId())) {
            c.notFound("CHAT_NOT_FOUND");
        } else if (!"SERVICE_PROVIDER".equals(c.user.path("businessUserType").asText())) {
            c.text(403, "NOT_A_PROVIDER");
        } else {
            change.accept(chat);
            c.empty(200);
        }
    }

    private void upload(Call c, ObjectNode chat) {
        if (dropUploads) {
            c.status = -1;
            return;
        }
        if (chat == null) {
            return;
        }
        String kind = c.var("kind").toUpperCase(Locale.ROOT);
        if (!kind.equals("DOCUMENT") && !kind.equals("PICTURE") && !kind.equals("VIDEO")) {
            c.notFound("NO_ENDPOINT");
            return;
        }
        String[] part = part(c);
        if (part == null) {
            return;
        }
        byte[] file = part[0].getBytes(StandardCharsets.ISO_8859_1);
        String name = part[1] == null ? kind.toLowerCase(Locale.ROOT) : part[1];
        String type = part[2];

        String title = c.q("title");
        ObjectNode post = store.addPost(chat, store.newId(), c.userId(), title != null ? title : name, Instant.now());
        String token = UUID.randomUUID().toString();
        String url = "https://" + c.host + "/publicrest/chat/file/" + token;
        post.put("postType", kind);
        post.put("contentType", type != null ? type : "application/octet-stream");
        post.put("originalFileName", name);
        post.put("fileUrl", url);
        if (!kind.equals("DOCUMENT")) {
            post.put("thumbnailUrl", url);
        }
        ((ObjectNode) post.get("private")).put("file", Base64.getEncoder().encodeToString(file)).put("token", token);
        ((ObjectNode) chat.path("private").path("lastSeen")).put(String.valueOf(c.userId()), post.get("id").asLong());
        c.ok(chatApi.postJson(post, chat, c.userId()));
    }

    /** The profile album's picture: kept with the user, whose fileUrl and thumbnailUrl then serve it. */
    private void profilePicture(Call c) {
        String[] part = part(c);
        if (part == null) {
            return;
        }
        String token = UUID.randomUUID().toString();
        String url = "https://" + c.host + "/publicrest/user/picture/" + token;
        Json.priv(c.user).put("picture", Base64.getEncoder().encodeToString(part[0].getBytes(StandardCharsets.ISO_8859_1)))
                .put("pictureType", part[2] != null ? part[2] : "image/jpeg").put("pictureToken", token);
        c.user.put("fileUrl", url).put("thumbnailUrl", url);
        ObjectNode post = Json.obj().put("id", store.newId()).put("type", "PICTURE").put("subType", "PROFILE_ALBUM");
        c.ok(post.put("originalFileName", part[1]).put("fileUrl", url).put("thumbnailUrl", url));
    }

    /** The multipart body's one part: --boundary CRLF headers CRLF CRLF bytes CRLF --boundary--; {bytes, base name, type}. */
    private static String[] part(Call c) {
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int headersEnd = text.indexOf("\r\n\r\n");
        if (lineEnd < 0 || headersEnd < 0) {
            c.badRequest("FILE_REQUIRED");
            return null;
        }
        String headers = text.substring(lineEnd + 2, headersEnd);
        int end = text.indexOf("\r\n" + text.substring(0, lineEnd), headersEnd);
        String name = between(headers, "filename=\"", "\"");
        return new String[]{text.substring(headersEnd + 4, end < 0 ? text.length() : end),
                name == null ? null : name.substring(name.lastIndexOf('/') + 1), between(headers + "\r\n", "Content-Type: ", "\r\n")};
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        int j = i < 0 ? -1 : s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }
}
