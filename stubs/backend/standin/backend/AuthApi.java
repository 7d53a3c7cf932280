// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: login, sign-up, recovery, session (AuthService).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * AuthService endpoints. Success of every login path (e-mail 200, Mobile-ID check 200, Smart-ID
 * check 200) answers the UserSession JSON with one "Set-Cookie: JSESSIONID=...; Path=/".
 *
 * E-mail login (POST /publicrest/auth/login, body User{username, password, verificationCode,
 * totpVerificationCode}): unknown user or wrong password 401; a user with totpAuthEnabled gets 403
 * TOTP_VERIFICATION_CODE_REQUIRED until the body has a code, then TOTP_WRONG_VERIFICATION_CODE or
 * success (RFC 6238 over the seeded secret); a user with twoFaEnabled gets 403
 * 2FA_VERIFICATION_CODE_REQUIRED while no code is sent (each such answer "sends" a new code, see
 * BackendStandIn.twoFaCode), then 2FA_WRONG_VERIFICATION_CODE or 2FA_TIMESTAMP_EXPIRED (code older
 * than auth.twoFaCodeValiditySeconds) or success.
 *
 * Mobile-ID / Smart-ID: start answers a challenge (4 digits) and a sessionId; check answers 204
 * for the first auth.mobileIdPendingPolls / smartIdPendingPolls polls, then 200 with the user
 * found by personal code (created, signupCompleted=false, when none), or 401 USER_CANCELLED for a
 * personal code listed in auth.rejectedPersonalCodes; an unknown sessionId gets 404.
 */
final class AuthApi {

    private final Store store;

    AuthApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/session/updated", c -> c.ok(store.userSession(c.user)));
        r.delete("/publicrest/auth/login", this::logout);
        r.delete("/publicrest/auth/login/app/{deviceId}", this::logout);
        r.post("/publicrest/signup", this::signUp);
        r.get("/publicrest/signup/email/available", c ->
                c.empty(store.userByEmail(c.q("login")) == null && c.q("login") != null ? 200 : 409));
        r.post("/publicrest/auth/login", this::emailLogin);
        r.post("/publicrest/auth/login/recover", this::recover);
        r.post("/publicrest/auth/mobileid/v2/start", c -> skStart(c, "MOBILE_ID"));
        r.post("/publicrest/auth/mobileid/v2/check", c -> skCheck(c, "MOBILE_ID"));
        r.post("/publicrest/auth/smartid/start", c -> skStart(c, "SMART_ID"));
        r.post("/publicrest/auth/smartid/check", c -> skCheck(c, "SMART_ID"));
        r.get("/publicrest/system/health/status/sk", c -> c.ok(store.skStatus));
    }

    private void logout(Call c) {
        if (c.sessionId != null) {
            store.sessions.remove(c.sessionId);
        }
        c.empty(200);
    }

    private void signUp(Call c) {
        JsonNode b = c.json();
        String email = Json.text(b, "email");
        String password = Json.text(b, "password");
        if (email == null || !email.contains("@") || password == null
                || Json.text(b, "firstName") == null || Json.text(b, "lastName") == null) {
            c.badRequest("MISSING_FIELDS");
            return;
        }
        if (!password.equals(Json.text(b, "passConf"))) {
            c.badRequest("PASSWORDS_DO_NOT_MATCH");
            return;
        }
        if (store.userByEmail(email) != null) {
            c.text(409, "EMAIL_TAKEN");
            return;
        }
        ObjectNode u = store.newUser(Json.text(b, "firstName"), Json.text(b, "lastName"), email.trim(),
                Json.text(b, "deviceLanguage"), Json.text(b, "origin"));
        if (Json.bool(b, "businessUser")) {
            u.put("businessUser", true);
        }
        Json.priv(u).put("password", password);
        c.empty(200);
    }

    private void emailLogin(Call c) {
        JsonNode b = c.json();
        ObjectNode u = store.userByEmail(Json.text(b, "username"));
        if (u == null || !Json.priv(u).path("password").asText("").equals(Json.text(b, "password"))) {
            c.text(401, "BAD_CREDENTIALS");
            return;
        }
        if (u.path("totpAuthEnabled").asBoolean(false)) {
            Long code = Json.id(b, "totpVerificationCode");
            if (code == null) {
                c.text(403, "TOTP_VERIFICATION_CODE_REQUIRED");
                return;
            }
            if (!totpMatches(Json.priv(u).path("totpSecret").asText(""), code)) {
                c.text(403, "TOTP_WRONG_VERIFICATION_CODE");
                return;
            }
        }
        if (u.path("twoFaEnabled").asBoolean(false) && Json.bool(b, "use2faFeature")) {
            long userId = u.get("id").asLong();
            String sent = Json.text(b, "verificationCode");
            ObjectNode issued = store.twoFaCodes.get(userId);
            if (sent == null || issued == null) {
                // (re)send a code, as the app's resend button expects
                ObjectNode code = Json.obj();
                code.put("code", Store.randomDigits(6));
                code.put("issued", System.currentTimeMillis());
                store.twoFaCodes.put(userId, code);
                c.text(403, "2FA_VERIFICATION_CODE_REQUIRED");
                return;
            }
            long validity = store.auth.path("twoFaCodeValiditySeconds").asLong(300) * 1000;
            if (System.currentTimeMillis() - issued.get("issued").asLong() > validity) {
                store.twoFaCodes.remove(userId);
                c.text(403, "2FA_TIMESTAMP_EXPIRED");
                return;
            }
            if (!issued.get("code").asText().equals(sent.trim())) {
                c.text(403, "2FA_WRONG_VERIFICATION_CODE");
                return;
            }
            store.twoFaCodes.remove(userId);
        }
        loggedIn(c, u);
    }

    /** 200 with the UserSession and a new JSESSIONID cookie. */
    private void loggedIn(Call c, ObjectNode u) {
        String sid = store.newSession(u.get("id").asLong());
        c.setCookie = "JSESSIONID=" + sid + "; Path=/";
        c.ok(store.userSession(u));
    }

    private void recover(Call c) {
        String email = c.q("email");
        if (email == null && c.json().isTextual()) {
            email = c.json().asText();
        }
        if (store.userByEmail(email) == null) {
            c.notFound("USER_NOT_FOUND");
            return;
        }
        store.recoveryEmails.add(email.trim());
        c.empty(200);
    }

    // ---------------------------------------------------------------- Mobile-ID / Smart-ID

    private void skStart(Call c, String type) {
        JsonNode b = c.json();
        String personalCode = Json.text(b, "personalCode");
        if (personalCode == null || !personalCode.trim().matches("\\d{11}")
                || ("MOBILE_ID".equals(type) && Json.text(b, "phone") == null)) {
            c.badRequest("INVALID_INPUT");
            return;
        }
        ObjectNode session = Json.obj();
        session.put("type", type);
        session.put("sessionId", Store.randomToken().toLowerCase(Locale.ROOT));
        // These 4 digits are random. With the real Mobile-ID and Smart-ID services, the code the
        // user sees is derived from the hash being signed, so this code matches nothing shown on
        // any phone.
        session.put("code", Store.randomDigits(4));
        session.put("personalCode", personalCode.trim());
        Json.put(session, "phone", Json.text(b, "phone"));
        Json.put(session, "language", Json.text(b, "language"));
        session.put("polls", 0);
        store.skSessions.put(session.get("sessionId").asText(), session);

        ObjectNode out = Json.obj();
        out.put("sessionId", session.get("sessionId").asText());
        out.put("personalCode", personalCode.trim());
        Json.put(out, "originUrl", Json.text(b, "originUrl"));
        Json.put(out, "language", Json.text(b, "language"));
        if ("MOBILE_ID".equals(type)) {
            out.put("challenge", session.get("code").asText());
        } else {
            out.put("verificationCode", session.get("code").asText());
        }
        c.ok(out);
    }

    private void skCheck(Call c, String type) {
        ObjectNode session = store.skSessions.get(Json.text(c.json(), "sessionId"));
        if (session == null || !type.equals(session.get("type").asText())) {
            c.notFound("SESSION_NOT_FOUND");
            return;
        }
        int polls = session.get("polls").asInt() + 1;
        session.put("polls", polls);
        String pendingKey = "MOBILE_ID".equals(type) ? "mobileIdPendingPolls" : "smartIdPendingPolls";
        // The outcome here depends only on the poll count and the seeded lists. With the real
        // Mobile-ID and Smart-ID services, the result waits on the user confirming with a PIN on
        // their phone.
        if (polls <= store.auth.path(pendingKey).asInt(2)) {
            c.empty(204);
            return;
        }
        String personalCode = session.get("personalCode").asText();
        for (JsonNode rejected : store.auth.path("rejectedPersonalCodes")) {
            if (rejected.asText().equals(personalCode)) {
                c.text(401, "USER_CANCELLED");
                return;
            }
        }
        ObjectNode u = store.userByPersonalCode(personalCode);
        if (u == null) {
            JsonNode identity = store.auth.path("identities").path(personalCode);
            JsonNode dflt = store.auth.path("newUserDefaults");
            u = store.newUser(identity.path("firstname").asText(dflt.path("firstname").asText("Test")),
                    identity.path("lastname").asText(dflt.path("lastname").asText("User")),
                    personalCode + "@eesti.ee", Json.text(session, "language"), null);
            u.put("personalCode", personalCode);
            String phone = Json.text(session, "phone");
            if (phone != null) {
                u.put("phone", phone);
                if (phone.startsWith("+372")) {
                    u.put("countryCode", "+372");
                }
            }
        }
        loggedIn(c, u);
    }

    // ---------------------------------------------------------------- TOTP (RFC 6238)

    /** The code an authenticator app shows now for the base32 secret. */
    static int totpNow(String base32Secret) {
        return totp(base32Secret, System.currentTimeMillis() / 30_000);
    }

    static boolean totpMatches(String base32Secret, long code) {
        long step = System.currentTimeMillis() / 30_000;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(base32Secret, s) == code) {
                return true;
            }
        }
        return false;
    }

    private static int totp(String base32Secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(base32Secret), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0x0f;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return bin % 1_000_000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] base32(String s) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        String clean = s.replace("=", "").replace(" ", "").toUpperCase(Locale.ROOT);
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8 + 1);
        int buffer = 0;
        int bits = 0;
        for (char ch : clean.toCharArray()) {
            int v = alphabet.indexOf(ch);
            if (v < 0) {
                continue;
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }
}
