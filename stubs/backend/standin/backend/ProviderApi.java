// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the service provider's side of bookings
// (BookingService notes/reschedule, BookingInstantRequestService pending/accept).
//
// Endpoints served:
//   POST   /rest/booking/notes                              BookingNotes; saved on the booking, read back in its details
//   POST   /rest/booking/reschedule                         Booking moved to the new start/end / 400 [{message}]:
//                                                          Status (not CONFIRMED or PAYED), OverlapWithOtherBooking
//   GET    /rest/booking/instant/request/pending?subcategory&furtherSubcategory&origin
//                                                          List<BookingInstantRequest> still PENDING (or REPEAT_PENDING)
//                                                          in that subcategory
//   POST   /rest/booking/instant/request/{id}/accept        BookingInstantRequest ACCEPTED, a CONFIRMED booking of the
//                                                          accepting provider's service starting now, which holds the
//                                                          request (bookingInstantRequest) and its consents / 409 when taken
//   POST   /rest/prescription/request                       PrescriptionRequest COMPLETED with the number and dosage
//                                                          written; its booking becomes COMPLETED / 404
// Seed data: seed-provider.json beside this file ("instantRequests", each made minutesAgo before the reset);
// the requests patients pay for (BookingStepsApi) join the queue.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the provider of a booking's service may write its notes or move it. An instant request
 * waits (PENDING) for the providers of its subcategory; the first to accept it takes it, and for
 * everyone else it is gone from the queue. When its accept window (acceptWindowSeconds from its
 * last change, the queue's countdown) passes with no provider, it ends TIMEOUT, or when the
 * patient let it be repeated (prolongedRequestAllowed) it waits on as REPEAT_PENDING.
 */
final class ProviderApi {

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-provider.json");
    final Map<Long, ObjectNode> instantRequests = new LinkedHashMap<>();
    /** The accept window; BookingInstantRequestsAdapter counts down 240 s from a request's modified. */
    long acceptWindowSeconds;

    ProviderApi(Store store) {
        this.store = store;
        reset();
    }

    void register(Router r) {
        r.post("/rest/booking/notes", this::notes);
        r.post("/rest/booking/reschedule", this::reschedule);
        r.get("/rest/booking/instant/request/pending", this::pending);
        r.post("/rest/booking/instant/request/{id}/accept", this::accept);
        r.post("/rest/prescription/request", this::prescription);
    }

    void reset() {
        instantRequests.clear();
        acceptWindowSeconds = 240;
        Instant now = Instant.now();
        for (JsonNode s : seed.path("instantRequests")) {
            ObjectNode req = ((ObjectNode) s).deepCopy();
            String made = Json.date(now.minus(req.path("minutesAgo").asLong(1), ChronoUnit.MINUTES));
            req.remove("minutesAgo");
            req.put("created", made);
            req.put("modified", made);
            req.put("status", "PENDING");
            instantRequests.put(req.get("id").asLong(), req);
        }
    }

    /** The booking when the caller provides its service, else null. */
    private ObjectNode ownBooking(Call c, Long id) {
        ObjectNode b = id == null ? null : store.bookings.get(id);
        ObjectNode svc = b == null ? null : store.service(b.path("private").path("serviceId").asLong());
        return svc != null && svc.path("userId").asLong() == c.userId() ? b : null;
    }

    private void notes(Call c) {
        JsonNode body = c.json();
        ObjectNode b = ownBooking(c, Json.idOf(body, "booking"));
        if (b == null) {
            c.notFound("BOOKING_NOT_FOUND");
            return;
        }
        ObjectNode notes = b.putObject("notes");
        notes.put("id", b.get("id").asLong());
        Json.put(notes, "notes", Json.text(body, "notes"));
        notes.put("modified", Json.now());
        ObjectNode out = notes.deepCopy();
        out.putObject("booking").put("id", b.get("id").asLong());
        c.ok(out);
    }

    private void reschedule(Call c) {
        JsonNode body = c.json();
        ObjectNode b = ownBooking(c, Json.id(body, "id"));
        Instant start = Json.instant(body.get("scheduledStart"));
        Instant end = Json.instant(body.get("scheduledEnd"));
        if (b == null) {
            c.notFound("BOOKING_NOT_FOUND");
            return;
        }
        if (start == null || end == null || !end.isAfter(start)) {
            c.badRequest("SCHEDULED_START_REQUIRED");
            return;
        }
        String status = b.path("status").asText();
        if (!"CONFIRMED".equals(status) && !"PAYED".equals(status)) {
            invalid(c, "Status");
            return;
        }
        ObjectNode svc = store.service(b.path("private").path("serviceId").asLong());
        for (ObjectNode other : Schedule.holdingBookings(store, svc.get("id").asLong(), b.get("id").asLong())) {
            Instant os = Json.instant(other.get("scheduledStart"));
            Instant oe = Json.instant(other.get("scheduledEnd"));
            if (os != null && oe != null && os.isBefore(end) && start.isBefore(oe)) {
                invalid(c, "OverlapWithOtherBooking");
                return;
            }
        }
        b.put("scheduledStart", Json.date(start));
        b.put("scheduledEnd", Json.date(end));
        b.put("modified", Json.now());
        c.ok(Json.pub(b));
    }

    /** The provider writes the prescription a prescription-request booking of their service asked for. */
    private void prescription(Call c) {
        JsonNode body = c.json();
        Long id = Json.id(body, "id");
        for (ObjectNode b : store.bookings.values()) {
            JsonNode req = b.path("bookingInstantRequest").path("prescriptionRequest");
            if (id != null && req.isObject() && req.path("id").asLong() == id && ownBooking(c, b.get("id").asLong()) != null
                    && Json.text(body, "prescriptionNumber") != null) {
                ObjectNode pr = (ObjectNode) req;
                pr.put("prescriptionNumber", Json.text(body, "prescriptionNumber"));
                Json.put(pr, "dosageInstructions", Json.text(body, "dosageInstructions"));
                pr.put("status", "COMPLETED");
                b.put("status", "COMPLETED");
                b.put("modified", Json.now());
                c.ok(pr);
                return;
            }
        }
        c.notFound("PRESCRIPTION_REQUEST_NOT_FOUND");
    }

    private static void invalid(Call c, String message) {
        ArrayNode messages = Json.arr();
        messages.addObject().put("message", message);
        c.json(400, messages);
    }

    /** PENDING requests whose accept window passed become REPEAT_PENDING or TIMEOUT (see above). */
    void expire() {
        Instant now = Instant.now();
        for (ObjectNode req : instantRequests.values()) {
            Instant since = Json.instant(req.get("modified"));
            if ("PENDING".equals(req.path("status").asText()) && since != null && !now.isBefore(since.plusSeconds(acceptWindowSeconds))) {
                req.put("status", req.path("prolongedRequestAllowed").asBoolean() ? "REPEAT_PENDING" : "TIMEOUT");
                req.put("modified", Json.date(now));
            }
        }
    }

    private static boolean waiting(ObjectNode req) {
        return "PENDING".equals(req.path("status").asText()) || "REPEAT_PENDING".equals(req.path("status").asText());
    }

    private void pending(Call c) {
        expire();
        String subcategory = c.q("subcategory");
        String further = c.q("furtherSubcategory");
        ArrayNode out = Json.arr();
        for (ObjectNode req : instantRequests.values()) {
            if (waiting(req)
                    && (subcategory == null || subcategory.equals(req.path("subcategory").asText()))
                    && (further == null || further.equals(req.path("furtherSubcategory").asText()))) {
                out.add(render(req));
            }
        }
        c.ok(out);
    }

    private void accept(Call c) {
        expire();
        ObjectNode req = instantRequests.get(c.varLong("id"));
        ObjectNode svc = store.serviceByUser(c.userId());
        if (req == null || svc == null || !svc.path("subcategory").asText().equals(req.path("subcategory").asText())) {
            c.notFound("BOOKING_INSTANT_REQUEST_NOT_FOUND");
            return;
        }
        if (!waiting(req)) {
            c.text(409, "BOOKING_INSTANT_REQUEST_NOT_AVAILABLE");
            return;
        }
        Instant now = Instant.now();
        ObjectNode booking = Json.obj();
        booking.put("id", store.newId());
        booking.put("status", "CONFIRMED");
        booking.put("created", Json.date(now));
        booking.put("modified", Json.date(now));
        booking.put("bookingStart", Json.date(now));
        booking.put("scheduledStart", Json.date(now));
        booking.put("scheduledEnd", Json.date(now.plusMillis(Schedule.pieceMillis(svc))));
        for (String f : new String[]{"comment", "communicationType", "origin"}) {
            Json.put(booking, f, Json.text(req, f));
        }
        Json.put(booking, "consents", req.get("consents"));
        ObjectNode priv = booking.putObject("private");
        priv.put("userId", req.path("userId").asLong());
        priv.put("serviceId", svc.get("id").asLong());
        store.bookings.put(booking.get("id").asLong(), booking);

        req.put("status", "ACCEPTED");
        req.put("accepted", Json.date(now));
        req.put("modified", Json.date(now));
        req.put("bookingId", booking.get("id").asLong());
        req.put("businessServiceId", svc.get("id").asLong());
        booking.set("bookingInstantRequest", render(req));
        c.ok(render(req));
    }

    /** BookingInstantRequest as the app reads it. */
    ObjectNode render(ObjectNode req) {
        ObjectNode out = Json.pub(req);
        out.remove("userId");
        out.remove("bookingId");
        out.remove("businessServiceId");
        out.set("user", store.userSummary(req.path("userId").asLong()));
        if (req.has("bookingId")) {
            out.putObject("booking").put("id", req.get("bookingId").asLong());
        }
        if (req.has("businessServiceId")) {
            out.set("businessService", store.serviceJson(store.service(req.get("businessServiceId").asLong())));
        }
        return out;
    }
}
