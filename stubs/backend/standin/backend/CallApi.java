// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests.
// Not part of the app. This file: the REST calls around video/audio calls.
//
//   GET    /rest/user/byPhoneNumber/{phoneNumber}   User with that phone number (the call screen's card) / 404
//   POST   /rest/phone/permission/log               PhonePermissionLog with a new id; kept for the user
//   POST   /rest/user/rate                          200; the RateSession kept for the rated user / 404 unknown user
//   POST   /rest/av/test/log                        AvTestLog with a new id; kept for the user
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/** What the app sent is kept under the user's "private" member, so a reset forgets it. */
public final class CallApi {

    private static CallApi running;

    private final Store store;

    CallApi(Store store) {
        this.store = store;
        running = this;
    }

    void register(Router r) {
        r.get("/rest/user/byPhoneNumber/{phoneNumber}", c -> {
            ObjectNode u = store.userByPhoneNumber(c.var("phoneNumber"));
            if (u == null) {
                c.notFound("USER_NOT_FOUND");
            } else {
                c.ok(store.userSummary(u.get("id").asLong()));
            }
        });
        r.post("/rest/phone/permission/log", c -> c.ok(keep(c.user, "phonePermissionLogs", c.json())));
        r.post("/rest/av/test/log", c -> c.ok(keep(c.user, "avTestLogs", c.json())));
        r.post("/rest/user/rate", c -> {
            ObjectNode rated = store.user(c.json().path("user").path("id").asLong(-1));
            if (rated == null) {
                c.notFound("USER_NOT_FOUND");
                return;
            }
            ObjectNode rating = keep(rated, "ratings", c.json());
            rating.put("byUserId", c.userId());
            c.empty(200);
        });
    }

    private ObjectNode keep(ObjectNode user, String kind, JsonNode sent) {
        ObjectNode copy = sent.isObject() ? ((ObjectNode) sent).deepCopy() : Json.obj();
        copy.put("id", store.newId());
        ObjectNode priv = Json.priv(user);
        (priv.has(kind) ? (ArrayNode) priv.get(kind) : priv.putArray(kind)).add(copy);
        return copy;
    }

    /** What the app sent of that kind (ratings: for the rated user; the logs: by the user). */
    public static List<JsonNode> sent(long userId, String kind) {
        Store store = running.store;
        synchronized (store) {
            List<JsonNode> out = new ArrayList<>();
            ObjectNode u = store.user(userId);
            if (u != null) {
                Json.priv(u).path(kind).forEach(n -> out.add(n.deepCopy()));
            }
            return out;
        }
    }
}
