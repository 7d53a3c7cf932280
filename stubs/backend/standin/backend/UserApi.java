// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the user's profile, consents and worker invitation
// (UserService).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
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
