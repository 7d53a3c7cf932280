// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the service provider's side of bookings
// (BookingService notes/reschedule, BookingInstantRequestService pending/accept).
//
// Endpoints served:
//   POST   /rest/booking/notes                              BookingNotes; saved on the booking, read back in its details
//   POST   /rest/booking/reschedule                         Booking moved to the new start/end / 400 [{message}]:
//                                                          Status (not CONFIRMED or PAYED), OverlapWithOtherBooking
//   GET    /rest/booking/instant/request/pending?subcategory&furtherSubcategory&origin
//                                                          List<BookingInstantRequest> still PENDING in that subcategory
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

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only the provider of a booking's service may write its notes or move it. An instant request
 * waits (PENDING) for the providers of its subcategory; the first to accept it takes it, and for
 * everyone else it is gone from the queue.
 */
final class ProviderApi {

    private final Store store;
    private final JsonNode seed = loadSeed();
    final Map<Long, ObjectNode> instantRequests = new LinkedHashMap<>();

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

    private void pending(Call c) {
        String subcategory = c.q("subcategory");
        String further = c.q("furtherSubcategory");
        ArrayNode out = Json.arr();
        for (ObjectNode req : instantRequests.values()) {
            if ("PENDING".equals(req.path("status").asText())
                    && (subcategory == null || subcategory.equals(req.path("subcategory").asText()))
                    && (further == null || further.equals(req.path("furtherSubcategory").asText()))) {
                out.add(render(req));
            }
        }
        c.ok(out);
    }

    private void accept(Call c) {
        ObjectNode req = instantRequests.get(c.varLong("id"));
        ObjectNode svc = store.serviceByUser(c.userId());
        if (req == null || svc == null || !svc.path("subcategory").asText().equals(req.path("subcategory").asText())) {
            c.notFound("BOOKING_INSTANT_REQUEST_NOT_FOUND");
            return;
        }
        if (!"PENDING".equals(req.path("status").asText())) {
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
    private ObjectNode render(ObjectNode req) {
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

    private static JsonNode loadSeed() {
        try (InputStream in = ProviderApi.class.getResourceAsStream("seed-provider.json")) {
            if (in != null) {
                return Json.parseResource(in);
            }
            Path file = Paths.get("stubs", "backend", "standin", "backend", "seed-provider.json");
            try (InputStream fin = Files.newInputStream(file)) {
                return Json.parseResource(fin);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
