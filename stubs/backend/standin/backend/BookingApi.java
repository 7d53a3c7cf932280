// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: scheduled bookings (BookingService).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A booking made (POST /rest/booking) is BOOKED: it holds the provider's time and shows among the
 * user's active bookings. Declining makes it DECLINED (history); the provider's confirm makes a
 * PAYED or BOOKED booking CONFIRMED. A booking may only take a free piece of the provider's
 * working hours (409 TIME_SLOT_NOT_AVAILABLE otherwise). Posting again with the id of the user's
 * own BOOKED booking moves that booking.
 *
 * Lists: /rest/booking/active/all = BOOKED, PAYED and CONFIRMED bookings not yet ended;
 * /rest/booking?status=FINISHED = COMPLETED, DECLINED, TIMEOUT, REFUNDED and ended ones (newest
 * first, paged by start/pageSize); any other status value filters on that status. A service
 * provider sees the bookings of their service, everyone else their own.
 */
final class BookingApi {

    static final Set<String> ACTIVE = Set.of("BOOKED", "PAYED", "CONFIRMED");
    private static final Set<String> CLOSED = Set.of("COMPLETED", "DECLINED", "TIMEOUT", "REFUNDED");
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final Store store;

    BookingApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/booking", this::findBookings);
        r.post("/rest/booking", this::book);
        r.get("/rest/booking/active/all", this::activeBookings);
        r.get("/rest/booking/{id}/details", c -> {
            ObjectNode b = visibleBooking(c, c.varLong("id"));
            if (b == null) {
                c.notFound("BOOKING_NOT_FOUND");
            } else {
                c.ok(bookingJson(b, c.userId()));
            }
        });
        r.post("/rest/booking/decline", this::decline);
        r.post("/rest/booking/confirm", this::confirm);
        r.get("/rest/booking/{serviceId}/times/starting/{start}/ending/{end}", this::timeSchedule);
        r.post("/publicrest/booking/request", this::requestTime);
    }

    // ---------------------------------------------------------------- rendering

    /** Booking as the app's model reads it. */
    ObjectNode bookingJson(ObjectNode b, Long viewerId) {
        ObjectNode out = Json.pub(b);
        ObjectNode priv = (ObjectNode) b.path("private");
        ObjectNode svc = store.service(priv.path("serviceId").asLong());
        if (svc != null) {
            out.set("service", store.serviceJson(svc));
            // a discount code checked for this booking (BookingStepsApi) changed its price
            ObjectNode price = ((ObjectNode) (priv.has("discountedPrice") ? priv.get("discountedPrice") : svc.path("pricing"))).deepCopy();
            out.set("price", price);
        }
        ObjectNode patient = store.userSummary(priv.path("userId").asLong());
        ObjectNode patientUser = store.user(priv.path("userId").asLong());
        JsonNode patientPriv = patientUser == null ? Json.obj() : patientUser.path("private");
        ObjectNode dataConsents = patient.putObject("consents");
        dataConsents.put("dataSharingAccepted", patientPriv.path("dataSharingAccepted").asBoolean(false));
        dataConsents.put("dataStorageTimeAccepted", patientPriv.path("dataStorageTimeAccepted").asBoolean(false));
        out.set("user", patient);
        if (priv.has("timeSlotId")) {
            out.putObject("timeSlot").put("id", priv.get("timeSlotId").asLong());
        }
        out.put("validForChatting", "CONFIRMED".equals(b.path("status").asText()));
        return out;
    }

    private boolean isProvider(ObjectNode user) {
        return "SERVICE_PROVIDER".equals(user.path("businessUserType").asText());
    }

    /** Bookings the viewer is a party of: as provider of the service, or as the patient. */
    private List<ObjectNode> bookingsOf(ObjectNode viewer, boolean asBusiness) {
        long viewerId = viewer.get("id").asLong();
        ObjectNode ownService = asBusiness ? store.serviceByUser(viewerId) : null;
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode b : store.bookings.values()) {
            JsonNode priv = b.path("private");
            if (ownService != null ? priv.path("serviceId").asLong() == ownService.get("id").asLong()
                    : priv.path("userId").asLong() == viewerId) {
                out.add(b);
            }
        }
        return out;
    }

    private ObjectNode visibleBooking(Call c, Long id) {
        ObjectNode b = id == null ? null : store.bookings.get(id);
        if (b == null) {
            return null;
        }
        JsonNode priv = b.path("private");
        ObjectNode svc = store.service(priv.path("serviceId").asLong());
        boolean patient = priv.path("userId").asLong() == c.userId();
        boolean provider = svc != null && svc.path("userId").asLong() == c.userId();
        return patient || provider ? b : null;
    }

    private static Instant start(ObjectNode b) {
        Instant s = Json.instant(b.get("scheduledStart"));
        return s == null ? Instant.EPOCH : s;
    }

    private static Instant end(ObjectNode b) {
        Instant e = Json.instant(b.get("scheduledEnd"));
        return e == null ? start(b) : e;
    }

    private ArrayNode render(List<ObjectNode> list, long viewerId) {
        ArrayNode out = Json.arr();
        for (ObjectNode b : list) {
            out.add(bookingJson(b, viewerId));
        }
        return out;
    }

    // ---------------------------------------------------------------- lists

    private void activeBookings(Call c) {
        boolean asBusiness = c.qBool("asBusiness", false) && isProvider(c.user);
        String context = c.q("context");
        Instant now = Instant.now();
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode b : bookingsOf(c.user, asBusiness)) {
            String status = b.path("status").asText();
            if (ACTIVE.contains(status) && end(b).isAfter(now) && (context == null || context.equals(status))) {
                list.add(b);
            }
        }
        list.sort(Comparator.comparing(BookingApi::start));
        c.ok(render(list, c.userId()));
    }

    private void findBookings(Call c) {
        String status = c.q("status");
        boolean finished = "FINISHED".equals(status);
        LocalDate from = day(c.q("startDate"));
        LocalDate to = day(c.q("endDate"));
        String name = c.q("name") == null ? null : c.q("name").toLowerCase(Locale.ROOT);
        boolean asBusiness = isProvider(c.user);
        Instant now = Instant.now();
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode b : bookingsOf(c.user, asBusiness)) {
            String s = b.path("status").asText();
            if (finished) {
                if (!(CLOSED.contains(s) || (!end(b).isAfter(now) && !"BOOKED".equals(s)))) {
                    continue;
                }
            } else if (status != null && !status.equals(s)) {
                continue;
            }
            LocalDate day = LocalDate.ofInstant(start(b), Store.ZONE);
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))) {
                continue;
            }
            if (name != null && !otherPartyName(b, asBusiness).contains(name)) {
                continue;
            }
            list.add(b);
        }
        Comparator<ObjectNode> byStart = Comparator.comparing(BookingApi::start);
        list.sort(finished ? byStart.reversed() : byStart);
        long offset = c.qLong("start") == null ? 0 : Math.max(0, c.qLong("start"));
        long size = c.qLong("pageSize") == null ? Long.MAX_VALUE : Math.max(0, c.qLong("pageSize"));
        List<ObjectNode> page = new ArrayList<>();
        for (int i = (int) Math.min(offset, list.size()); i < list.size() && page.size() < size; i++) {
            page.add(list.get(i));
        }
        c.ok(render(page, c.userId()));
    }

    private String otherPartyName(ObjectNode b, boolean asBusiness) {
        long otherId;
        if (asBusiness) {
            otherId = b.path("private").path("userId").asLong();
        } else {
            ObjectNode svc = store.service(b.path("private").path("serviceId").asLong());
            otherId = svc == null ? -1 : svc.path("userId").asLong();
        }
        ObjectNode u = store.user(otherId);
        return u == null ? "" : (u.path("firstname").asText("") + " " + u.path("lastname").asText("")).toLowerCase(Locale.ROOT);
    }

    private static LocalDate day(String yyyymmdd) {
        if (yyyymmdd == null) {
            return null;
        }
        try {
            return LocalDate.parse(yyyymmdd.trim(), YYYYMMDD);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- changes

    private void book(Call c) {
        JsonNode body = c.json();
        Long serviceId = Json.idOf(body, "service");
        ObjectNode svc = serviceId == null ? null : store.service(serviceId);
        if (svc == null) {
            c.notFound("SERVICE_NOT_FOUND");
            return;
        }
        Instant start = Json.instant(body.get("scheduledStart"));
        if (start == null) {
            c.badRequest("SCHEDULED_START_REQUIRED");
            return;
        }
        Instant end = Json.instant(body.get("scheduledEnd"));
        if (end == null) {
            end = start.plusMillis(Schedule.pieceMillis(svc));
        }
        Long bookingId = Json.id(body, "id");
        ObjectNode booking = bookingId == null ? null : store.bookings.get(bookingId);
        if (booking != null && (booking.path("private").path("userId").asLong() != c.userId()
                || !"BOOKED".equals(booking.path("status").asText()))) {
            c.text(409, "BOOKING_NOT_CHANGEABLE");
            return;
        }
        Long slotId = start.isBefore(Instant.now()) ? null
                : Schedule.freeSlotId(store, svc, start, end, booking == null ? null : bookingId);
        if (slotId == null) {
            c.text(409, "TIME_SLOT_NOT_AVAILABLE");
            return;
        }
        if (booking == null) {
            booking = Json.obj();
            booking.put("id", store.newId());
            booking.put("created", Json.now());
            ObjectNode priv = booking.putObject("private");
            priv.put("userId", c.userId());
            store.bookings.put(booking.get("id").asLong(), booking);
        }
        ObjectNode priv = (ObjectNode) booking.get("private");
        priv.put("serviceId", svc.get("id").asLong());
        priv.put("timeSlotId", slotId);
        booking.put("status", "BOOKED");
        booking.put("scheduledStart", Json.date(start));
        booking.put("scheduledEnd", Json.date(end));
        Instant bookingStart = Json.instant(body.get("bookingStart"));
        booking.put("bookingStart", Json.date(bookingStart != null ? bookingStart : Instant.now()));
        for (String f : new String[]{"comment", "callType", "communicationType", "origin"}) {
            Json.put(booking, f, Json.text(body, f));
        }
        for (String f : new String[]{"careTakenInfo", "consents"}) {
            if (body.get(f) != null && body.get(f).isObject()) {
                booking.set(f, body.get(f).deepCopy());
            }
        }
        booking.put("modified", Json.now());
        c.ok(bookingJson(booking, c.userId()));
    }

    private void decline(Call c) {
        ObjectNode b = visibleBooking(c, Json.id(c.json(), "id"));
        if (b == null) {
            c.notFound("BOOKING_NOT_FOUND");
            return;
        }
        String status = b.path("status").asText();
        if (!ACTIVE.contains(status) && !"RESERVED".equals(status)) {
            c.text(409, "BOOKING_NOT_CHANGEABLE");
            return;
        }
        b.put("status", "DECLINED");
        Json.put(b, "declineReason", Json.text(c.json(), "declineReason"));
        b.put("modified", Json.now());
        c.ok(bookingJson(b, c.userId()));
    }

    private void confirm(Call c) {
        ObjectNode b = visibleBooking(c, Json.id(c.json(), "id"));
        ObjectNode svc = b == null ? null : store.service(b.path("private").path("serviceId").asLong());
        if (b == null || svc == null || svc.path("userId").asLong() != c.userId()) {
            c.notFound("BOOKING_NOT_FOUND");
            return;
        }
        String status = b.path("status").asText();
        if (!"PAYED".equals(status) && !"BOOKED".equals(status)) {
            c.text(409, "BOOKING_NOT_CHANGEABLE");
            return;
        }
        b.put("status", "CONFIRMED");
        b.put("modified", Json.now());
        c.ok(bookingJson(b, c.userId()));
    }

    // ---------------------------------------------------------------- time schedule

    /**
     * TimeSchedule {timeSlots, bookings}: the free blocks of the working hours between the two
     * dates (yyyyMMdd, both included) and the bookings holding the service's time then; the
     * viewer's own bookings carry their user, the others do not.
     */
    private void timeSchedule(Call c) {
        ObjectNode svc = c.varLong("serviceId") == null ? null : store.service(c.varLong("serviceId"));
        LocalDate from = day(c.var("start"));
        LocalDate to = day(c.var("end"));
        if (svc == null) {
            c.notFound("SERVICE_NOT_FOUND");
            return;
        }
        if (from == null || to == null || to.isBefore(from)) {
            c.badRequest("BAD_DATE_RANGE");
            return;
        }
        if (to.isAfter(from.plusDays(120))) {
            to = from.plusDays(120);
        }
        long now = System.currentTimeMillis();
        ObjectNode out = Json.obj();
        ArrayNode slots = out.putArray("timeSlots");
        for (Schedule.Block block : Schedule.freeBlocks(store, svc, from, to, c.userId())) {
            if (block.end <= now) {
                continue;
            }
            ObjectNode s = slots.addObject();
            s.put("id", block.slotId);
            s.put("startTime", Json.date(Instant.ofEpochMilli(block.start)));
            s.put("endTime", Json.date(Instant.ofEpochMilli(block.end)));
        }
        ArrayNode held = out.putArray("bookings");
        for (ObjectNode b : Schedule.holdingBookings(store, svc.get("id").asLong(), null)) {
            LocalDate day = LocalDate.ofInstant(start(b), Schedule.zone(svc));
            if (day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            ObjectNode o = held.addObject();
            o.put("id", b.get("id").asLong());
            o.put("status", b.path("status").asText());
            o.put("scheduledStart", b.path("scheduledStart").asText());
            o.put("scheduledEnd", b.path("scheduledEnd").asText());
            if (b.path("private").path("userId").asLong() == c.userId()) {
                o.set("user", store.userSummary(c.userId()));
                Json.put(o, "comment", Json.text(b, "comment"));
                Json.put(o, "bookingStart", Json.text(b, "bookingStart"));
                Json.put(o, "careTakenInfo", b.get("careTakenInfo"));
            }
        }
        c.ok(out);
    }

    /** A time request to a provider without free times (public: no session needed). */
    private void requestTime(Call c) {
        JsonNode body = c.json();
        Long serviceId = Json.idOf(body, "businessService");
        ObjectNode svc = serviceId == null ? null : store.service(serviceId);
        if (svc == null) {
            c.notFound("SERVICE_NOT_FOUND");
            return;
        }
        if (Json.text(body, "email") == null && Json.text(body, "phone") == null) {
            c.badRequest("CONTACT_REQUIRED");
            return;
        }
        ObjectNode req = Json.obj();
        req.put("id", store.newId());
        req.put("created", Json.now());
        req.putObject("businessService").put("id", serviceId);
        for (String f : new String[]{"email", "phone", "firstname", "lastname", "comment"}) {
            Json.put(req, f, Json.text(body, f));
        }
        c.ok(req);
    }
}
