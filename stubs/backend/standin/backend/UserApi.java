// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the user's profile, consents and worker invitation
// (UserService).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Consents: the user's accepted versions ("private".acceptedTermsOfService / acceptedPrivacyPolicy)
 * against legalDocuments.latest*; accepting stores the latest ones. A profile save stores the
 * editable fields and marks the sign-up complete once first name, last name and e-mail are set.
 */
final class UserApi {

    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/user/consent/general/check", this::consentCheck);
        r.post("/rest/user/consent/general/accept", this::consentAccept);
        r.get("/rest/user/consent/general", c -> c.ok(consents(c.user)));
        r.post("/rest/user/updateUser", this::updateUser);
        r.get("/rest/user/email/available", this::emailAvailable);
        r.get("/rest/user/getChatNotificationStatus", this::chatNotificationStatus);
        r.post("/rest/user/device/android/update", this::updateDevice);
        r.post("/rest/user/password/change", this::changePassword);
        r.delete("/rest/user/delete/account", this::deleteAccount);
        r.post("/rest/user/applyDiscount", this::applyDiscount);
        r.post("/rest/user/requestVerificationCode", this::requestVerificationCode);
        r.post("/rest/user/validateVerificationCode", this::validateVerificationCode);
        r.post("/rest/user/enable2FaAuthentication", c -> flag(c, "twoFaEnabled", "enable2faAuthentication"));
        r.post("/rest/user/enableChatNotification", c -> flag(c, "chatNotificationEnabled", "enableChatNotification"));
        r.post("/rest/user/generateTotpSecretKey", this::generateTotpSecret);
        r.post("/rest/user/enableTotpAuthentication", this::enableTotp);
        r.post("/rest/business/worker/accept/recent", this::acceptInvitation);
        r.post("/rest/business/worker/decline/recent", this::declineInvitation);
    }

    private void consentCheck(Call c) {
        ObjectNode priv = Json.priv(c.user);
        ObjectNode out = Json.obj();
        Json.put(out, "activeTermsOfService", Json.text(priv, "acceptedTermsOfService"));
        Json.put(out, "activePrivacyPolicy", Json.text(priv, "acceptedPrivacyPolicy"));
        for (String f : new String[]{"latestTermsOfService", "latestPrivacyPolicy", "latestTermsOfServiceUrl", "latestPrivacyPolicyUrl"}) {
            Json.put(out, f, Json.text(store.legal, f));
        }
        c.ok(out);
    }

    private void consentAccept(Call c) {
        ObjectNode priv = Json.priv(c.user);
        priv.put("acceptedTermsOfService", store.legal.path("latestTermsOfService").asText());
        priv.put("acceptedPrivacyPolicy", store.legal.path("latestPrivacyPolicy").asText());
        priv.put("dataSharingAccepted", true);
        priv.put("dataStorageTimeAccepted", true);
        c.empty(200);
    }

    /** UserGeneralConsent: what the user has accepted (empty object when nothing). */
    private ObjectNode consents(ObjectNode user) {
        ObjectNode priv = Json.priv(user);
        ObjectNode out = Json.obj();
        String tos = Json.text(priv, "acceptedTermsOfService");
        String pp = Json.text(priv, "acceptedPrivacyPolicy");
        if (tos == null && pp == null) {
            return out;
        }
        out.put("id", user.get("id").asLong());
        if (tos != null) {
            out.putObject("termsOfService").put("code", tos);
        }
        if (pp != null) {
            out.putObject("privacyPolicy").put("code", pp);
        }
        out.put("dataSharingAccepted", priv.path("dataSharingAccepted").asBoolean(false));
        out.put("dataStorageTimeAccepted", priv.path("dataStorageTimeAccepted").asBoolean(false));
        return out;
    }

    private void updateUser(Call c) {
        JsonNode b = c.json();
        ObjectNode u = c.user;
        String email = Json.text(b, "email");
        if (email != null) {
            ObjectNode owner = store.userByEmail(email);
            if (owner != null && owner != u) {
                c.text(409, "EMAIL_TAKEN");
                return;
            }
        }
        for (String f : new String[]{"firstname", "lastname", "email", "phone", "countryCode", "deviceLanguage"}) {
            String v = Json.text(b, f);
            if (v != null) {
                u.put(f, v.trim());
            }
        }
        if (Json.text(u, "firstname") != null && Json.text(u, "lastname") != null && Json.text(u, "email") != null) {
            u.put("signupCompleted", true);
        }
        u.put("modified", Json.now());
        c.ok(store.userJson(u));
    }

    /** Keeps the FCM token per device id of the user ("private".androidDevices) and echoes the UserAppDevice. */
    private void updateDevice(Call c) {
        JsonNode b = c.json();
        ObjectNode devices = Json.priv(c.user).has("androidDevices")
                ? (ObjectNode) Json.priv(c.user).get("androidDevices") : Json.priv(c.user).putObject("androidDevices");
        devices.put(Json.text(b, "deviceId"), Json.text(b, "fcmToken"));
        c.ok(b);
    }

    /** 200 and the new password when the current one matches and both new ones agree, else 400. */
    private void changePassword(Call c) {
        JsonNode b = c.json();
        String current = Json.text(b, "currentPassword");
        String password = Json.text(b, "newPassword");
        if (current == null || !current.equals(Json.priv(c.user).path("password").asText(null))) {
            c.text(400, "WRONG_PASSWORD");
        } else if (password == null || password.isEmpty() || !password.equals(Json.text(b, "newPasswordConfirm"))) {
            c.text(400, "PASSWORD_MISMATCH");
        } else {
            Json.priv(c.user).put("password", password);
            c.empty(200);
        }
    }

    /** The user and all their sessions are gone. */
    private void deleteAccount(Call c) {
        long id = c.user.get("id").asLong();
        store.users.remove(id);
        store.sessions.values().removeIf(userId -> userId == id);
        c.empty(200);
    }

    /** A seeded account discount code, once per user: DiscountCode; else 400 [ValidationMessage]. */
    private void applyDiscount(Call c) {
        String code = Json.text(c.json(), "code");
        JsonNode known = null;
        for (JsonNode d : store.accountDiscountCodes) {
            if (d.path("code").asText().equalsIgnoreCase(code == null ? "" : code.trim())) {
                known = d;
            }
        }
        ObjectNode priv = Json.priv(c.user);
        ArrayNode applied = priv.has("appliedDiscountCodes") ? (ArrayNode) priv.get("appliedDiscountCodes") : priv.putArray("appliedDiscountCodes");
        String error = known == null ? "NotFound" : null;
        for (JsonNode a : applied) {
            if (known != null && a.asText().equals(known.path("code").asText())) {
                error = "AlreadyApplied";
            }
        }
        if (error != null) {
            ArrayNode messages = Json.arr();
            messages.addObject().put("message", error);
            c.json(400, messages);
            return;
        }
        applied.add(known.path("code").asText());
        c.ok(known);
    }

    /** The code "sent" to the user's phone is kept with the 2FA codes (BackendStandIn.twoFaCode reads it). */
    private void requestVerificationCode(Call c) {
        ObjectNode code = Json.obj();
        code.put("code", Store.randomDigits(6));
        code.put("issued", System.currentTimeMillis());
        store.twoFaCodes.put(c.user.get("id").asLong(), code);
        c.empty(200);
    }

    /** 200 and the phone number verified when the code is the one sent, else 400. */
    private void validateVerificationCode(Call c) {
        ObjectNode issued = store.twoFaCodes.get(c.user.get("id").asLong());
        if (issued == null || !issued.get("code").asText().equals(c.q("verificationCode"))) {
            c.text(400, "WRONG_VERIFICATION_CODE");
            return;
        }
        store.twoFaCodes.remove(c.user.get("id").asLong());
        c.user.put("phoneNumberVerified", true);
        c.empty(200);
    }

    /** Sets a boolean of the user from a query parameter. */
    private static void flag(Call c, String field, String param) {
        c.user.put(field, Boolean.parseBoolean(c.q(param)));
        c.empty(200);
    }

    /** generateSecret=true: a new secret and its otpauth QR data; false: TOTP is turned off. */
    private void generateTotpSecret(Call c) {
        ObjectNode out = Json.obj();
        if (Boolean.parseBoolean(c.q("generateSecret"))) {
            StringBuilder secret = new StringBuilder();
            for (char d : Store.randomToken().toCharArray()) {
                secret.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(Character.digit(d, 16) * 2));
            }
            Json.priv(c.user).put("totpSecret", secret.toString());
            out.put("qrCodeUrl", "otpauth://totp/Valmero:" + Json.text(c.user, "email") + "?secret=" + secret + "&issuer=Valmero");
        } else {
            c.user.put("totpAuthEnabled", false);
        }
        c.ok(out);
    }

    /** Turns TOTP on when the code fits the generated secret (403 otherwise); off without a check. */
    private void enableTotp(Call c) {
        boolean enable = Boolean.parseBoolean(c.q("enableTotpAuthentication"));
        String code = c.q("verificationCode");
        if (enable && (code == null || !code.matches("\\d{1,6}")
                || !AuthApi.totpMatches(Json.priv(c.user).path("totpSecret").asText(""), Long.parseLong(code)))) {
            c.text(403, "TOTP_WRONG_VERIFICATION_CODE");
            return;
        }
        c.user.put("totpAuthEnabled", enable);
        c.empty(200);
    }

    /** 200 when no other user has the e-mail, else 409. */
    private void emailAvailable(Call c) {
        String email = c.q("email");
        ObjectNode owner = store.userByEmail(email);
        c.empty(email != null && (owner == null || owner == c.user) ? 200 : 409);
    }

    private void chatNotificationStatus(Call c) {
        ObjectNode out = Json.obj();
        ObjectNode setting = out.putObject("setting");
        setting.put("value", store.chatNotificationsGlobal);
        out.put("enabledForUser", c.user.path("chatNotificationEnabled").asBoolean(false));
        c.ok(out);
    }

    private void acceptInvitation(Call c) {
        JsonNode invitation = c.user.get("workerInvitation");
        if (invitation == null || invitation.isNull()) {
            c.notFound("NO_INVITATION");
            return;
        }
        JsonNode employer = invitation.get("employer");
        c.user.remove("workerInvitation");
        c.user.set("parentBusinessUser", employer.deepCopy());
        ObjectNode worker = Json.obj();
        worker.put("id", store.newId());
        worker.set("employer", employer.deepCopy());
        worker.put("created", Json.now());
        c.ok(worker);
    }

    private void declineInvitation(Call c) {
        JsonNode invitation = c.user.get("workerInvitation");
        if (invitation == null || invitation.isNull()) {
            c.notFound("NO_INVITATION");
            return;
        }
        c.user.remove("workerInvitation");
        c.ok(invitation);
    }
}
