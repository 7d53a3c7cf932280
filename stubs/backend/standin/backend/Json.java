// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: JSON and date helpers.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plain Jackson trees, no app model classes (many of those do not compile yet). Dates go out as
 * the app's JsonUtils writes and reads them: "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" in UTC.
 */
final class Json {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final JsonNodeFactory F = JsonNodeFactory.instance;

    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").withZone(ZoneOffset.UTC);

    private Json() {
    }

    static ObjectNode obj() {
        return F.objectNode();
    }

    static ArrayNode arr() {
        return F.arrayNode();
    }

    static ArrayNode arr(Iterable<? extends JsonNode> items) {
        ArrayNode a = F.arrayNode();
        for (JsonNode n : items) {
            a.add(n);
        }
        return a;
    }

    static JsonNode parse(byte[] body) {
        if (body == null || body.length == 0) {
            return F.nullNode();
        }
        try {
            return MAPPER.readTree(body);
        } catch (IOException e) {
            return F.nullNode();
        }
    }

    /** A seed file beside these classes: from the class path, else from the source tree; null when neither has it. */
    static byte[] seed(String name) {
        try (InputStream in = Json.class.getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
            Path file = Paths.get("stubs", "backend", "standin", "backend", name);
            return Files.exists(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A seed*.json file beside these classes (see seed). */
    static JsonNode loadSeed(String name) {
        byte[] bytes = seed(name);
        if (bytes == null) {
            throw new IllegalStateException("backend stand-in: " + name + " not found");
        }
        try {
            return MAPPER.readTree(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static byte[] bytes(JsonNode node) {
        try {
            return MAPPER.writeValueAsBytes(node);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String date(Instant instant) {
        return DATE.format(instant);
    }

    static String now() {
        return date(Instant.now());
    }

    /**
     * Reads a date the app sent: the text form above (any ISO offset form) or epoch millis.
     * Null when absent or unreadable.
     */
    static Instant instant(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isNumber()) {
            return Instant.ofEpochMilli(node.asLong());
        }
        try {
            return OffsetDateTime.parse(node.asText()).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Text of a member, or null when it is absent, null or empty. */
    static String text(JsonNode node, String field) {
        if (node == null) {
            return null;
        }
        JsonNode v = node.get(field);
        if (v == null || v.isNull() || v.isMissingNode()) {
            return null;
        }
        String s = v.asText();
        return s.isEmpty() ? null : s;
    }

    /** Long of a member (number or numeric text), or null. */
    static Long id(JsonNode node, String field) {
        if (node == null) {
            return null;
        }
        JsonNode v = node.get(field);
        if (v == null || v.isNull() || v.isMissingNode()) {
            return null;
        }
        if (v.isNumber()) {
            return v.asLong();
        }
        try {
            return Long.parseLong(v.asText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The id of a nested object, e.g. idOf(booking, "service") for booking.service.id. */
    static Long idOf(JsonNode node, String field) {
        return node == null ? null : id(node.get(field), "id");
    }

    static boolean bool(JsonNode node, String field) {
        if (node == null) {
            return false;
        }
        JsonNode v = node.get(field);
        return v != null && (v.asBoolean(false) || "true".equalsIgnoreCase(v.asText()));
    }

    /** Puts the value unless it is null (the app's mapper leaves nulls out too). */
    static void put(ObjectNode node, String field, String value) {
        if (value != null) {
            node.put(field, value);
        }
    }

    static void put(ObjectNode node, String field, Long value) {
        if (value != null) {
            node.put(field, value);
        }
    }

    static void put(ObjectNode node, String field, JsonNode value) {
        if (value != null && !value.isNull() && !value.isMissingNode()) {
            node.set(field, value);
        }
    }

    static List<JsonNode> list(JsonNode array) {
        List<JsonNode> out = new ArrayList<>();
        if (array != null && array.isArray()) {
            for (JsonNode n : array) {
                out.add(n);
            }
        }
        return out;
    }

    static List<String> strings(JsonNode array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isArray()) {
            for (JsonNode n : array) {
                out.add(n.asText());
            }
        }
        return out;
    }

    /** Copy of the object without its "private" member. */
    static ObjectNode pub(JsonNode node) {
        ObjectNode copy = ((ObjectNode) node).deepCopy();
        copy.remove("private");
        return copy;
    }

    /** The "private" member of a seeded object, created when missing. */
    static ObjectNode priv(ObjectNode node) {
        JsonNode p = node.get("private");
        if (p instanceof ObjectNode) {
            return (ObjectNode) p;
        }
        return node.putObject("private");
    }

    /**
     * Picks a translation from a map keyed by language ("en", "et", ...) for an app language
     * such as "et_EE": the exact key, then its first two letters, then English, then any.
     */
    static String translation(JsonNode map, String language) {
        if (map == null || !map.isObject() || map.size() == 0) {
            return null;
        }
        if (language != null) {
            if (map.hasNonNull(language)) {
                return map.get(language).asText();
            }
            String shortLang = language.length() >= 2 ? language.substring(0, 2).toLowerCase() : language;
            if (map.hasNonNull(shortLang)) {
                return map.get(shortLang).asText();
            }
        }
        if (map.hasNonNull("en")) {
            return map.get("en").asText();
        }
        Iterator<JsonNode> it = map.elements();
        return it.hasNext() ? it.next().asText() : null;
    }
}
