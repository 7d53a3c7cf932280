// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: chat attachments (PostController's chat uploads).
//
// Endpoints:
//   POST /rest/chat/post/{chatId}/{kind}?path&title&uploadId        kind document|picture|video: ChatPost
//   POST /rest/chat/post/user/{chatUserId}/{kind}?path&title&uploadId  the same, to the chat with that user
//   GET  /publicrest/chat/file/{token}                               the uploaded bytes, at its post's fileUrl
//                                                                    (no session: Android's DownloadManager fetches it)
// The multipart body's one part is the file (its filename is the sender's path: the base name is kept).
// While dropUploads is set (a test's "the network drops uploads"), an upload's connection is closed
// without an answer.
package standin.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

final class ChatUploadApi {

    private final Store store;
    private final ChatApi chatApi;
    volatile boolean dropUploads;

    ChatUploadApi(Store store, ChatApi chatApi) {
        this.store = store;
        this.chatApi = chatApi;
    }

    void register(Router r) {
        r.post("/rest/chat/post/{chatId}/{kind}", c -> upload(c, chatApi.myChat(c)));
        r.post("/rest/chat/post/user/{chatUserId}/{kind}", c -> upload(c, chatApi.chatWith(c, c.varLong("chatUserId"))));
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
        // the multipart body: --boundary CRLF headers CRLF CRLF bytes CRLF --boundary--
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int headersEnd = text.indexOf("\r\n\r\n");
        if (lineEnd < 0 || headersEnd < 0) {
            c.badRequest("FILE_REQUIRED");
            return;
        }
        String headers = text.substring(lineEnd + 2, headersEnd);
        int end = text.indexOf("\r\n" + text.substring(0, lineEnd), headersEnd);
        byte[] file = text.substring(headersEnd + 4, end < 0 ? text.length() : end).getBytes(StandardCharsets.ISO_8859_1);
        String name = between(headers, "filename=\"", "\"");
        name = name == null ? kind.toLowerCase(Locale.ROOT) : name.substring(name.lastIndexOf('/') + 1);
        String type = between(headers + "\r\n", "Content-Type: ", "\r\n");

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

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        int j = i < 0 ? -1 : s.indexOf(end, i + start.length());
        return j < 0 ? null : s.substring(i + start.length(), j);
    }
}
