// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: past symptom-check interviews, read and shared with
// a booking's provider (the calls of InterviewDetailsFragment and InterviewShareFragment).
//
// Endpoints served:
//   GET    /rest/im/interview/{interviewId}                          Interview, to its user or to the provider of a
//                                                                   booking it is shared with / 404
//   POST   /rest/im/interview/{interviewId}/share/booking/{bookingId} BookingSharedInterview; the booking carries it
//   DELETE /rest/im/interview/{interviewId}/share/booking/{bookingId} BookingSharedInterview; no longer shared
// Seed data: seed-interview.json beside this file ("interviews", each made daysAgo before now); also read:
// the interviews the symptom checker stores with their user. Which bookings carry an interview is booking
// state ("interview": {localId, shared}, seeded in seed.json). Registered before the symptom checker's
// stand-in, so these routes answer for both the patient and the provider.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/** Interviews are read-only seed data; sharing one puts it on the user's own booking. */
final class InterviewApi {

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-interview.json");

    InterviewApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/im/interview/{interviewId}", this::interview);
        r.post("/rest/im/interview/{interviewId}/share/booking/{bookingId}", c -> share(c, true));
        r.delete("/rest/im/interview/{interviewId}/share/booking/{bookingId}", c -> share(c, false));
    }

    /** A seeded interview, or one the symptom checker stored with its user ("private".imInterviews), with its userId. */
    private JsonNode find(Long localId) {
        for (JsonNode i : seed.path("interviews")) {
            if (localId != null && i.path("localId").asLong() == localId) {
                return i;
            }
        }
        for (ObjectNode u : store.users.values()) {
            JsonNode i = localId == null ? null : u.path("private").path("imInterviews").get(String.valueOf(localId));
            if (i instanceof ObjectNode) {
                return ((ObjectNode) i).deepCopy().put("userId", u.get("id").asLong());
            }
        }
        return null;
    }

    /** Bookings now carrying the interview. */
    private boolean sharedWith(long localId, long providerId) {
        for (ObjectNode b : store.bookings.values()) {
            ObjectNode svc = store.service(b.path("private").path("serviceId").asLong());
            if (b.path("interview").path("localId").asLong() == localId
                    && (providerId < 0 || (svc != null && svc.path("userId").asLong() == providerId))) {
                return true;
            }
        }
        return false;
    }

    private void interview(Call c) {
        JsonNode i = find(c.varLong("interviewId"));
        if (i == null || (i.path("userId").asLong() != c.userId() && !sharedWith(i.path("localId").asLong(), c.userId()))) {
            c.notFound("INTERVIEW_NOT_FOUND");
            return;
        }
        ObjectNode out = ((ObjectNode) i).deepCopy();
        out.remove("userId");
        out.remove("daysAgo");
        out.set("user", store.userSummary(i.path("userId").asLong()));
        if (!out.has("created")) {
            out.put("created", Json.date(Instant.now().minus(i.path("daysAgo").asLong(1), ChronoUnit.DAYS)));
        }
        out.put("shared", sharedWith(i.path("localId").asLong(), -1));
        c.ok(out);
    }

    private void share(Call c, boolean on) {
        JsonNode i = find(c.varLong("interviewId"));
        ObjectNode b = c.varLong("bookingId") == null ? null : store.bookings.get(c.varLong("bookingId"));
        if (i == null || b == null || i.path("userId").asLong() != c.userId()
                || b.path("private").path("userId").asLong() != c.userId()) {
            c.notFound("INTERVIEW_NOT_FOUND");
            return;
        }
        if (on) {
            b.putObject("interview").put("localId", i.path("localId").asLong()).put("shared", true);
        } else {
            b.remove("interview");
        }
        ObjectNode out = Json.obj();
        out.putObject("booking").put("id", b.get("id").asLong());
        out.putObject("interview").put("localId", i.path("localId").asLong()).put("shared", on);
        c.ok(out);
    }
}
