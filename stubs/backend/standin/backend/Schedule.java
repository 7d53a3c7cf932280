// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: free times of a service provider.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A service's working hours come from the seed ("private".workingHours: days, from, to, and the
 * timeSlotId the app sends back when booking). Free time = those hours minus the bookings that
 * hold the provider's time. The app cuts each free block into pieces of pricing.timePerPrice
 * minutes itself.
 */
final class Schedule {

    /** Booking statuses that hold a provider's time. */
    static final Set<String> HOLDING = Set.of("BOOKED", "RESERVED", "PAYED", "CONFIRMED", "COMPLETED");

    /** A stretch of time [start, end) in epoch millis, tagged with the seed's timeSlotId. */
    static final class Block {
        final long slotId;
        final long start;
        final long end;

        Block(long slotId, long start, long end) {
            this.slotId = slotId;
            this.start = start;
            this.end = end;
        }
    }

    private Schedule() {
    }

    static ZoneId zone(ObjectNode svc) {
        String z = svc.path("private").path("timeZone").asText(null);
        return z == null ? Store.ZONE : ZoneId.of(z);
    }

    static long pieceMillis(ObjectNode svc) {
        long minutes = svc.path("pricing").path("timePerPrice").asLong(30);
        return Math.max(1, minutes) * 60_000L;
    }

    /** Working-hour blocks between the two dates, both included, in the service's time zone. */
    static List<Block> workingBlocks(ObjectNode svc, LocalDate from, LocalDate to) {
        List<Block> out = new ArrayList<>();
        ZoneId zone = zone(svc);
        JsonNode hours = svc.path("private").path("workingHours");
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            for (JsonNode h : hours) {
                if (!worksOn(h, day.getDayOfWeek())) {
                    continue;
                }
                long start = day.atTime(LocalTime.parse(h.path("from").asText("09:00"))).atZone(zone).toInstant().toEpochMilli();
                long end = day.atTime(LocalTime.parse(h.path("to").asText("17:00"))).atZone(zone).toInstant().toEpochMilli();
                if (end > start) {
                    out.add(new Block(h.path("timeSlotId").asLong(), start, end));
                }
            }
        }
        return out;
    }

    private static boolean worksOn(JsonNode hours, DayOfWeek day) {
        String name = day.name().substring(0, 3);
        for (JsonNode d : hours.path("days")) {
            if (d.asText().toUpperCase().startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /** Bookings of the service that hold its time, leaving out one booking id (or none). */
    static List<ObjectNode> holdingBookings(Store store, long serviceId, Long exceptBookingId) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode b : store.bookings.values()) {
            if (b.path("private").path("serviceId").asLong() == serviceId
                    && HOLDING.contains(b.path("status").asText())
                    && (exceptBookingId == null || b.get("id").asLong() != exceptBookingId)) {
                out.add(b);
            }
        }
        return out;
    }

    /**
     * Working blocks minus the holding bookings. The viewer's own BOOKED booking (a reservation
     * still being completed) does not hold the time against the viewer: the app offers that time
     * again, pre-selected.
     */
    static List<Block> freeBlocks(Store store, ObjectNode svc, LocalDate from, LocalDate to, Long viewerId) {
        List<Block> blocks = workingBlocks(svc, from, to);
        for (ObjectNode b : holdingBookings(store, svc.get("id").asLong(), null)) {
            if (viewerId != null && "BOOKED".equals(b.path("status").asText())
                    && b.path("private").path("userId").asLong() == viewerId) {
                continue;
            }
            Instant s = Json.instant(b.get("scheduledStart"));
            Instant e = Json.instant(b.get("scheduledEnd"));
            if (s == null || e == null) {
                continue;
            }
            blocks = subtract(blocks, s.toEpochMilli(), e.toEpochMilli());
        }
        return blocks;
    }

    private static List<Block> subtract(List<Block> blocks, long s, long e) {
        List<Block> out = new ArrayList<>();
        for (Block b : blocks) {
            if (e <= b.start || s >= b.end) {
                out.add(b);
                continue;
            }
            if (s > b.start) {
                out.add(new Block(b.slotId, b.start, s));
            }
            if (e < b.end) {
                out.add(new Block(b.slotId, e, b.end));
            }
        }
        return out;
    }

    /** Start of the first bookable piece at least 30 minutes from now within 30 days, or null. */
    static Instant nextFree(Store store, ObjectNode svc, Instant now) {
        long earliest = now.plus(30, ChronoUnit.MINUTES).toEpochMilli();
        long piece = pieceMillis(svc);
        LocalDate today = LocalDate.ofInstant(now, zone(svc));
        for (Block b : freeBlocks(store, svc, today, today.plusDays(30), null)) {
            for (long t = b.start; t + piece <= b.end; t += piece) {
                if (t >= earliest) {
                    return Instant.ofEpochMilli(t);
                }
            }
        }
        return null;
    }

    /**
     * Whether [start, end) lies inside one working block and overlaps no holding booking other
     * than the one being changed. Returns the block's timeSlotId, or null when not free.
     */
    static Long freeSlotId(Store store, ObjectNode svc, Instant start, Instant end, Long changingBookingId) {
        long s = start.toEpochMilli();
        long e = end.toEpochMilli();
        if (e <= s) {
            return null;
        }
        ZoneId zone = zone(svc);
        LocalDate day = LocalDate.ofInstant(start, zone);
        Long slotId = null;
        for (Block b : workingBlocks(svc, day.minusDays(1), day.plusDays(1))) {
            if (b.start <= s && e <= b.end) {
                slotId = b.slotId;
                break;
            }
        }
        if (slotId == null) {
            return null;
        }
        for (ObjectNode b : holdingBookings(store, svc.get("id").asLong(), changingBookingId)) {
            Instant bs = Json.instant(b.get("scheduledStart"));
            Instant be = Json.instant(b.get("scheduledEnd"));
            if (bs != null && be != null && bs.toEpochMilli() < e && s < be.toEpochMilli()) {
                return null;
            }
        }
        return slotId;
    }
}
