// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the two REST calls of the signal host
// signal-api*.videocall.example (SignalingService.getUserPresence and PongWorker).
package standin.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;

/**
 * Presence of users by id: AVAILABLE when the user's endpoint pinged status/available in the last
 * 90 seconds, else OFFLINE. No session is needed on this host.
 */
final class SignalRestApi {

    private final Store store;

    SignalRestApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.signal("GET", "/rest/user/{endpoint}/presence", c -> {
            ArrayNode out = Json.arr();
            String ids = c.q("contactIds");
            if (ids != null) {
                for (String s : ids.split(",")) {
                    try {
                        long id = Long.parseLong(s.trim());
                        ObjectNode p = out.addObject();
                        p.put("remoteId", id);
                        p.put("status", status(id));
                    } catch (NumberFormatException e) {
                        // not a user id: left out
                    }
                }
            }
            c.ok(out);
        });
        r.signal("POST", "/rest/user/{endpoint}/status/available", c -> {
            store.pongs.put(c.var("endpoint"), Instant.now());
            c.empty(200);
        });
    }

    private String status(long userId) {
        ObjectNode u = store.user(userId);
        Instant pong = u == null ? null : store.pongs.get(u.path("phoneNumber").asText(""));
        return pong != null && pong.isAfter(Instant.now().minusSeconds(90)) ? "AVAILABLE" : "OFFLINE";
    }
}
