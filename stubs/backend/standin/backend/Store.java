// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the in-memory data and the seed.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in knows. All access happens under the lock of this object (the server
 * runs each request's handler inside synchronized (store)). reset() goes back to seed.json.
 *
 * Seeded objects keep what the app must not see under a "private" member (see Json.pub).
 */
final class Store {

    static final ZoneId ZONE = ZoneId.of("Europe/Tallinn");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonNode seed;

    // settings, copied from the seed on reset
    ObjectNode appVersion;
    ObjectNode skStatus;
    ObjectNode legal;
    ObjectNode auth;
    String chatNotificationsGlobal;
    /** The discount codes a user can apply to the account once: [{code, amount}]. */
    JsonNode accountDiscountCodes;
    /** Wallet packages of a group, each leading to an employer: [{groupName, name, employerId}]. */
    JsonNode walletTypeMappings;

    final Map<Long, ObjectNode> users = new LinkedHashMap<>();
    /** JSESSIONID -> user id. */
    final Map<String, Long> sessions = new HashMap<>();
    /** Mobile-ID / Smart-ID sessions by sessionId. */
    final Map<String, ObjectNode> skSessions = new HashMap<>();
    /** E-mail 2FA codes the stand-in "sent", by user id: {code, issued (epoch millis)}. */
    final Map<Long, ObjectNode> twoFaCodes = new HashMap<>();
    final List<String> recoveryEmails = new ArrayList<>();

    final List<ObjectNode> categories = new ArrayList<>();
    final List<ObjectNode> onDemandSettings = new ArrayList<>();
    final List<ObjectNode> tags = new ArrayList<>();
    final List<ObjectNode> therapies = new ArrayList<>();
    final List<ObjectNode> languageRatings = new ArrayList<>();
    final Map<Long, ObjectNode> services = new LinkedHashMap<>();

    final Map<Long, ObjectNode> bookings = new LinkedHashMap<>();

    final Map<Long, ObjectNode> chats = new LinkedHashMap<>();
    final List<ObjectNode> posts = new ArrayList<>();
    final List<ObjectNode> chatEvents = new ArrayList<>();

    /** Signal endpoint (phone number) -> time of its last status/available ping. */
    final Map<String, Instant> pongs = new HashMap<>();

    /** "METHOD /path" of every request, in arrival order. */
    final List<String> requestLog = new ArrayList<>();

    /** Ids for new objects; never reset, so an id from before a reset never comes back. */
    private long nextId = 100_000;

    Store() {
        this.seed = Json.loadSeed("seed.json");
        reset();
    }

    long newId() {
        return nextId++;
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- seed

    void reset() {
        users.clear();
        sessions.clear();
        skSessions.clear();
        twoFaCodes.clear();
        recoveryEmails.clear();
        categories.clear();
        onDemandSettings.clear();
        tags.clear();
        therapies.clear();
        languageRatings.clear();
        services.clear();
        bookings.clear();
        chats.clear();
        posts.clear();
        chatEvents.clear();
        pongs.clear();
        requestLog.clear();

        JsonNode s = seed.deepCopy();
        appVersion = (ObjectNode) s.path("appVersion");
        skStatus = (ObjectNode) s.path("skStatus");
        legal = (ObjectNode) s.path("legalDocuments");
        auth = (ObjectNode) s.path("auth");
        chatNotificationsGlobal = s.path("chatNotificationsEnabledGlobally").asText("true");
        accountDiscountCodes = s.path("accountDiscountCodes");
        walletTypeMappings = s.path("walletTypeMappings");

        for (JsonNode u : s.path("users")) {
            users.put(u.get("id").asLong(), (ObjectNode) u);
        }
        addAll(categories, s.path("categories"));
        addAll(onDemandSettings, s.path("onDemandSettings"));
        addAll(tags, s.path("tags"));
        addAll(therapies, s.path("therapies"));
        addAll(languageRatings, s.path("languageRatings"));
        for (JsonNode svc : s.path("services")) {
            services.put(svc.get("id").asLong(), (ObjectNode) svc);
        }

        LocalDate today = LocalDate.now(ZONE);
        for (JsonNode b : s.path("bookings")) {
            ObjectNode seeded = (ObjectNode) b;
            ObjectNode service = services.get(seeded.get("serviceId").asLong());
            Instant start = today.plusDays(seeded.path("daysFromToday").asLong())
                    .atTime(LocalTime.parse(seeded.path("time").asText("10:00"))).atZone(ZONE).toInstant();
            Instant end = start.plus(service.path("pricing").path("timePerPrice").asLong(30), ChronoUnit.MINUTES);
            ObjectNode booking = Json.obj();
            booking.put("id", seeded.get("id").asLong());
            booking.put("status", seeded.path("status").asText("CONFIRMED"));
            booking.put("scheduledStart", Json.date(start));
            booking.put("scheduledEnd", Json.date(end));
            // made two days before its start, and never in the future
            Instant made = start.minus(2, ChronoUnit.DAYS);
            Instant latest = Instant.now().minus(1, ChronoUnit.HOURS);
            if (made.isAfter(latest)) {
                made = latest;
            }
            booking.put("bookingStart", Json.date(made));
            booking.put("created", Json.date(made));
            booking.put("modified", Json.date(made));
            for (String f : new String[]{"comment", "callType", "communicationType", "origin"}) {
                Json.put(booking, f, Json.text(seeded, f));
            }
            for (String f : new String[]{"consents", "bookingInstantRequest", "interview", "symptomCheck"}) {
                Json.put(booking, f, seeded.get(f));
            }
            ObjectNode priv = booking.putObject("private");
            priv.put("userId", seeded.get("userId").asLong());
            priv.put("serviceId", service.get("id").asLong());
            JsonNode firstBlock = service.path("private").path("workingHours").path(0);
            if (firstBlock.has("timeSlotId")) {
                priv.put("timeSlotId", firstBlock.get("timeSlotId").asLong());
            }
            bookings.put(booking.get("id").asLong(), booking);
        }

        Instant now = Instant.now();
        for (JsonNode c : s.path("chats")) {
            long chatId = c.get("id").asLong();
            List<Long> ids = new ArrayList<>();
            for (JsonNode id : c.path("userIds")) {
                ids.add(id.asLong());
            }
            ObjectNode chat = newChat(chatId, ids.get(0), ids.get(1));
            // a chat bot active in the chat (as MentalHealthApi starts one)
            Json.put(Json.priv(chat), "aiSessionId", c.get("aiSessionId"));
            Instant first = null;
            for (JsonNode p : c.path("posts")) {
                Instant at = now.minus(p.path("minutesAgo").asLong(1), ChronoUnit.MINUTES);
                ObjectNode post = addPost(chat, p.get("id").asLong(), p.get("userId").asLong(), p.path("content").asText(), at);
                if (p.has("metadatas")) {
                    post.set("metadatas", p.get("metadatas"));
                }
                first = first == null || at.isBefore(first) ? at : first;
            }
            if (first != null) {
                chat.put("created", Json.date(first));
            }
            // both parties have seen the seeded conversation
            long last = lastPostId(chatId);
            for (long uid : ids) {
                ((ObjectNode) chat.path("private").path("lastSeen")).put(String.valueOf(uid), last);
            }
        }
    }

    private static void addAll(List<ObjectNode> into, JsonNode array) {
        for (JsonNode n : array) {
            into.add((ObjectNode) n);
        }
    }

    // ---------------------------------------------------------------- users and sessions

    ObjectNode user(long id) {
        return users.get(id);
    }

    ObjectNode userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (ObjectNode u : users.values()) {
            if (email.trim().equalsIgnoreCase(u.path("email").asText(null))) {
                return u;
            }
        }
        return null;
    }

    ObjectNode userByPersonalCode(String personalCode) {
        if (personalCode == null) {
            return null;
        }
        for (ObjectNode u : users.values()) {
            if (personalCode.trim().equals(u.path("personalCode").asText(null))) {
                return u;
            }
        }
        return null;
    }

    ObjectNode userByPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        for (ObjectNode u : users.values()) {
            if (phoneNumber.equals(u.path("phoneNumber").asText(null))) {
                return u;
            }
        }
        return null;
    }

    /** A new patient account; its "private" member is filled by the caller. */
    ObjectNode newUser(String firstname, String lastname, String email, String deviceLanguage, String origin) {
        long id = newId();
        ObjectNode u = Json.obj();
        u.put("id", id);
        Json.put(u, "firstname", firstname);
        Json.put(u, "lastname", lastname);
        Json.put(u, "email", email);
        u.put("deviceLanguage", deviceLanguage != null ? deviceLanguage : "en_GB");
        u.put("origin", origin != null ? origin : "valmero.ee");
        // the signal endpoint and password the call client authenticates with
        u.put("phoneNumber", "+3725" + String.format("%07d", id % 10_000_000));
        u.put("sipPassword", "sip-" + id);
        u.put("referralCode", "REF" + id);
        u.put("businessUser", false);
        u.put("signupCompleted", false);
        u.put("active", true);
        u.put("twoFaEnabled", false);
        u.put("totpAuthEnabled", false);
        u.put("chatNotificationEnabled", true);
        u.put("created", Json.now());
        u.put("modified", Json.now());
        u.putObject("private");
        users.put(id, u);
        return u;
    }

    /** A new server session for the user; the value goes out as JSESSIONID. */
    String newSession(long userId) {
        String id = randomToken();
        sessions.put(id, userId);
        return id;
    }

    /** The session id in a Cookie header as the app replays it ("JSESSIONID=..; Path=/" in any order). */
    static String sessionIdFrom(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String piece : cookieHeader.split(";")) {
            String p = piece.trim();
            if (p.startsWith("JSESSIONID=")) {
                return p.substring("JSESSIONID=".length());
            }
        }
        return null;
    }

    /** User as the app reads it; a service provider carries their service (its subcategory picks their instant requests). */
    ObjectNode userJson(ObjectNode u) {
        ObjectNode out = Json.pub(u);
        ObjectNode svc = "SERVICE_PROVIDER".equals(u.path("businessUserType").asText()) ? serviceByUser(u.path("id").asLong()) : null;
        if (svc != null) {
            out.set("service", serviceJson(svc));
        }
        return out;
    }

    /** UserSession: {firstname, lastname, user}. */
    ObjectNode userSession(ObjectNode u) {
        ObjectNode s = Json.obj();
        Json.put(s, "firstname", Json.text(u, "firstname"));
        Json.put(s, "lastname", Json.text(u, "lastname"));
        s.set("user", userJson(u));
        return s;
    }

    /** A user as another party sees it (chat friend, booking patient, service provider). */
    ObjectNode userSummary(long id) {
        ObjectNode u = users.get(id);
        ObjectNode s = Json.obj();
        s.put("id", id);
        if (u == null) {
            return s;
        }
        for (String f : new String[]{"firstname", "lastname", "email", "phone", "phoneNumber", "personalCode",
                "businessName", "businessUserType", "fileUrl", "thumbnailUrl", "pictureUuid", "deviceLanguage", "origin"}) {
            Json.put(s, f, Json.text(u, f));
        }
        if (u.has("businessUser")) {
            s.put("businessUser", u.get("businessUser").asBoolean());
        }
        return s;
    }

    // ---------------------------------------------------------------- services

    ObjectNode service(long id) {
        return services.get(id);
    }

    ObjectNode serviceByUser(long userId) {
        for (ObjectNode s : services.values()) {
            if (s.path("userId").asLong() == userId) {
                return s;
            }
        }
        return null;
    }

    /** BusinessService as the app reads it: provider user, tags, therapies, next free time. */
    ObjectNode serviceJson(ObjectNode svc) {
        ObjectNode out = Json.pub(svc);
        out.remove("userId");
        out.remove("tagNames");
        out.remove("therapyNames");
        out.set("user", userSummary(svc.path("userId").asLong()));
        ArrayNode tagList = Json.arr();
        for (String name : Json.strings(svc.get("tagNames"))) {
            ObjectNode tag = tagByName(name);
            if (tag != null) {
                ObjectNode st = tagList.addObject();
                st.put("id", svc.get("id").asLong() * 100 + tag.get("id").asLong());
                st.set("tag", tagRef(tag));
            }
        }
        Json.put(out, "tags", tagList.size() > 0 ? tagList : null);
        ArrayNode therapyList = Json.arr();
        for (String name : Json.strings(svc.get("therapyNames"))) {
            ObjectNode therapy = therapyByName(name);
            if (therapy != null) {
                ObjectNode st = therapyList.addObject();
                st.put("id", svc.get("id").asLong() * 100 + therapy.get("id").asLong());
                st.set("therapy", tagRef(therapy));
            }
        }
        Json.put(out, "therapies", therapyList.size() > 0 ? therapyList : null);
        Instant next = Schedule.nextFree(this, svc, Instant.now());
        if (next != null) {
            out.put("nextAvailableTime", Json.date(next));
        }
        return out;
    }

    ObjectNode tagByName(String name) {
        for (ObjectNode t : tags) {
            if (t.path("name").asText().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    ObjectNode therapyByName(String name) {
        for (ObjectNode t : therapies) {
            if (t.path("name").asText().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /** {id, name} of a seeded tag or therapy. */
    static ObjectNode tagRef(ObjectNode t) {
        ObjectNode r = Json.obj();
        r.put("id", t.get("id").asLong());
        r.put("name", t.get("name").asText());
        return r;
    }

    // ---------------------------------------------------------------- chats

    ObjectNode newChat(long chatId, long userA, long userB) {
        ObjectNode chat = Json.obj();
        chat.put("id", chatId);
        chat.put("disabled", false);
        chat.put("created", Json.now());
        chat.put("modified", Json.now());
        ObjectNode priv = chat.putObject("private");
        priv.putArray("userIds").add(userA).add(userB);
        priv.putObject("lastSeen");
        chats.put(chatId, chat);
        return chat;
    }

    ObjectNode chatBetween(long userA, long userB) {
        for (ObjectNode c : chats.values()) {
            List<Long> ids = chatUserIds(c);
            if (ids.contains(userA) && ids.contains(userB)) {
                return c;
            }
        }
        return null;
    }

    static List<Long> chatUserIds(ObjectNode chat) {
        List<Long> ids = new ArrayList<>();
        for (JsonNode n : chat.path("private").path("userIds")) {
            ids.add(n.asLong());
        }
        return ids;
    }

    ObjectNode addPost(ObjectNode chat, long postId, long userId, String content, Instant at) {
        ObjectNode p = Json.obj();
        p.put("id", postId);
        p.put("content", content);
        p.put("postType", "TEXT");
        p.put("contentType", "text/plain");
        p.put("created", Json.date(at));
        p.put("modified", Json.date(at));
        ObjectNode priv = p.putObject("private");
        priv.put("chatId", chat.get("id").asLong());
        priv.put("userId", userId);
        priv.put("at", at.toEpochMilli());
        posts.add(p);
        chat.put("modified", Json.date(at));
        return p;
    }

    long lastPostId(long chatId) {
        long last = 0;
        for (ObjectNode p : posts) {
            if (p.path("private").path("chatId").asLong() == chatId) {
                last = Math.max(last, p.get("id").asLong());
            }
        }
        return last;
    }
}
