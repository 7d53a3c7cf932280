// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: one request and its answer.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a handler sees of a request (method, path, query, body, path variables, the session user)
 * and what it answers (status, body, an optional session cookie).
 */
final class Call {

    final String method;
    final String host;
    /** Decoded path without a trailing slash, e.g. /rest/booking/5/details. */
    final String path;
    final List<String> segments;
    final Map<String, String> query;
    final byte[] body;
    final String cookieHeader;
    final Map<String, String> vars = new HashMap<>();

    /** Session user (full stored object) or null; set before the handler runs. */
    ObjectNode user;
    String sessionId;

    int status = 200;
    byte[] out;
    String contentType;
    /** Value of a Set-Cookie header to send. */
    String setCookie;

    private JsonNode json;

    Call(String method, String host, String rawPath, String rawQuery, byte[] body, String cookieHeader) {
        this.method = method;
        this.host = host == null ? "" : host.toLowerCase();
        List<String> segs = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            // The app pastes ids, phone numbers and dates into paths without encoding; only
            // percent escapes are undone ('+' stays '+').
            if (!s.isEmpty()) {
                segs.add(percentDecode(s));
            }
        }
        this.segments = Collections.unmodifiableList(segs);
        this.path = "/" + String.join("/", segs);
        this.query = parseQuery(rawQuery);
        this.body = body == null ? new byte[0] : body;
        this.cookieHeader = cookieHeader;
    }

    /** The request body as JSON (NullNode when empty or not JSON). */
    JsonNode json() {
        if (json == null) {
            json = Json.parse(body);
        }
        return json;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Query parameter, null when absent or empty. */
    String q(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    Long qLong(String name) {
        String v = q(name);
        if (v == null) {
            return null;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    boolean qBool(String name, boolean dflt) {
        String v = q(name);
        return v == null ? dflt : Boolean.parseBoolean(v.trim());
    }

    /** Path variable named in the route pattern, e.g. {id}. */
    String var(String name) {
        return vars.get(name);
    }

    Long varLong(String name) {
        try {
            return Long.parseLong(vars.get(name));
        } catch (RuntimeException e) {
            return null;
        }
    }

    long userId() {
        return user.get("id").asLong();
    }

    // ---- answers ----

    void json(int code, JsonNode node) {
        status = code;
        out = Json.bytes(node);
        contentType = "application/json;charset=UTF-8";
    }

    void ok(JsonNode node) {
        json(200, node);
    }

    /** A plain-text body, e.g. the 403 codes the e-mail login screen matches exactly. */
    void text(int code, String text) {
        status = code;
        out = text.getBytes(StandardCharsets.UTF_8);
        contentType = "text/plain;charset=UTF-8";
    }

    /** No body at all (200, 204, ...). */
    void empty(int code) {
        status = code;
        out = null;
        contentType = null;
    }

    void notFound(String what) {
        text(404, what);
    }

    void badRequest(String what) {
        text(400, what);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the '%' as it is
                }
            }
            buf.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
