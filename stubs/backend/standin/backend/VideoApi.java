// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the video stream of provider profile videos.
//
// Endpoints:
//   GET    /rest/post/video/vid/stream/{uuid}{fileExtension}[;{cookies}]
//                                                        the video of a service's profileVideoPost (seed.json):
//                                                        video/mp4 bytes / 404; 401 without the session
//                                                        cookie, as every /rest/** path
// Seed: seed-video{fileExtension} beside this file, a small media file every seeded profile video plays.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The app appends its cookie string to the stream path after a ';' (VideoDefaultPlayerActivity
 * .getVideoUri) and sends it as a Cookie header too; the part after ';' is not part of the name.
 */
final class VideoApi {

    private final Store store;

    VideoApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/post/video/vid/stream/{file}", c -> {
            String file = c.var("file").split(";")[0];
            for (ObjectNode svc : store.services.values()) {
                JsonNode post = svc.path("profileVideoPost");
                String ext = post.path("fileExtension").asText("");
                byte[] media = post.has("uuid") && file.equals(post.get("uuid").asText() + ext) ? Json.seed("seed-video" + ext) : null;
                if (media != null) {
                    c.status = 200;
                    c.out = media;
                    c.contentType = "video/mp4";
                    return;
                }
            }
            c.notFound("VIDEO_NOT_FOUND");
        });
    }
}
