// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the user's e-prescriptions (X-Road), the data
// consents they need, the state consent service's page, and the pharmacy's medication products.
//
// Endpoints:
//   GET  /rest/xroad/prescriptions-detailed?origin           List<UserPrescription> of the user; 403 text
//                                                            CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA without the
//                                                            local consent, XROAD_CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA
//                                                            without the state consent service's consent
//   POST /rest/user/consent/general/update/xroad             200; stores the UserGeneralConsent xroad flags
//   GET  /rest/xroad/consent-service/valid                   XRoadValidConsents the consent service holds
//   GET  /rest/xroad/consent-service/redirect-url?callbackUrl   {url}: the consent service's page for the user
//   GET  /rest/medication/product/search?searchPhrase&offset&limit      products whose name or ingredient
//                                                            holds the phrase
//   POST /rest/medication/product/share/{userId}             ChatPost: the products as a text post to the user
// The state consent service is another organisation's; its stand-in page is served here on host
// localhost (in the tests' hosts file and certificate):
//   GET  /xroad-consent-service?token                        page with a "Give consent" link
//   GET  /xroad-consent-service/give?token                   gives the consent; page linking to the return
//                                                            address https://health-app.example/app/#/{callbackUrl}
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Map;

/**
 * Consents live in the user's "private" member (so a reset brings back the seed's): xroadLocal
 * (the app's own consent, xroadHealthInsuranceAccessGranted + xroadPrescriptionsAccessGranted) and
 * xroadState (given on the consent service's page). The prescription list needs both.
 */
final class PrescriptionApi {

    static final String CONSENT_PAGE = "https://localhost/xroad-consent-service";
    static final String RETURN_BASE = "https://health-app.example/app/#/";

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-prescriptions.json");

    PrescriptionApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/xroad/prescriptions-detailed", this::prescriptions);
        r.post("/rest/user/consent/general/update/xroad", c -> {
            JsonNode b = c.json();
            boolean given = Json.bool(b, "xroadPrescriptionsAccessGranted") && Json.bool(b, "xroadHealthInsuranceAccessGranted");
            Json.priv(c.user).put("xroadLocal", given);
            c.empty(200);
        });
        r.get("/rest/xroad/consent-service/valid", c -> {
            boolean state = consent(c.user, "xroadState", "xroad");
            ObjectNode out = Json.obj();
            out.put("xRoadConsentKirstInsured", state);
            out.put("xRoadConsentRetsPrescriptionInfo", state);
            out.put("xRoadConsentRetsPrescriptionDetailed", state);
            c.ok(out);
        });
        r.get("/rest/xroad/consent-service/redirect-url", c -> {
            String token = Store.randomToken();
            Json.priv(c.user).put("xroadToken", token);
            Json.priv(c.user).put("xroadCallback", c.q("callbackUrl") == null ? "" : c.q("callbackUrl"));
            c.ok(Json.obj().put("url", CONSENT_PAGE + "?token=" + token));
        });
        r.get("/xroad-consent-service", c -> {
            ObjectNode u = byToken(c);
            if (u != null) {
                html(c, "<h1>Consent service</h1><p>" + Json.text(u, "firstname") + ", allow Valmero to read your"
                        + " prescriptions and health insurance data.</p><a id=\"give\" href=\"" + CONSENT_PAGE
                        + "/give?token=" + c.q("token") + "\">Give consent</a>");
            }
        });
        r.get("/xroad-consent-service/give", c -> {
            ObjectNode u = byToken(c);
            if (u != null) {
                Json.priv(u).put("xroadState", true);
                html(c, "<p>Consent given.</p><a id=\"back\" href=\"" + RETURN_BASE
                        + Json.priv(u).path("xroadCallback").asText() + "\">Back to the app</a>");
            }
        });
        r.get("/rest/medication/product/search", this::searchProducts);
        r.post("/rest/medication/product/share/{userId}", this::shareProducts);
    }

    private void prescriptions(Call c) {
        if (!consent(c.user, "xroadLocal", "local")) {
            c.text(403, "CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA");
            return;
        }
        if (!consent(c.user, "xroadState", "xroad")) {
            c.text(403, "XROAD_CONSENT_NOT_GIVEN_TO_PRESCRIPTION_DATA");
            return;
        }
        ArrayNode out = Json.arr();
        LocalDate today = LocalDate.now(Store.ZONE);
        for (JsonNode p : seed.path("prescriptions").path(String.valueOf(c.userId()))) {
            ObjectNode up = ((ObjectNode) p).deepCopy();
            up.remove("createdDaysFromToday");
            up.remove("validUntilDaysFromToday");
            up.put("created", Json.date(today.plusDays(p.path("createdDaysFromToday").asLong()).atStartOfDay(Store.ZONE).toInstant()));
            up.put("validUntil", Json.date(today.plusDays(p.path("validUntilDaysFromToday").asLong()).atStartOfDay(Store.ZONE).toInstant()));
            out.add(up);
        }
        c.ok(out);
    }

    private void searchProducts(Call c) {
        String phrase = c.q("searchPhrase") == null ? "" : c.q("searchPhrase").trim().toLowerCase(Locale.ROOT);
        long offset = c.qLong("offset") == null ? 0 : c.qLong("offset");
        long limit = c.qLong("limit") == null ? Long.MAX_VALUE : c.qLong("limit");
        ArrayNode out = Json.arr();
        long seen = 0;
        for (JsonNode p : seed.path("products")) {
            String name = (p.path("name").asText() + " " + p.path("ingredient").asText()).toLowerCase(Locale.ROOT);
            if (name.contains(phrase) && seen++ >= offset && out.size() < limit) {
                out.add(p.deepCopy());
            }
        }
        c.ok(out);
    }

    /** The provider's choice reaches the patient as one text post, a line per product. */
    private void shareProducts(Call c) {
        Long to = c.varLong("userId");
        if (to == null || store.user(to) == null || !c.json().isArray() || c.json().size() == 0) {
            c.badRequest("NO_PRODUCTS");
            return;
        }
        StringBuilder text = new StringBuilder("Recommended medication:");
        for (JsonNode p : c.json()) {
            text.append('\n').append(p.path("name").asText());
            if (Json.text(p, "amount") != null) {
                text.append(' ').append(p.path("amount").asText());
            }
        }
        c.ok(new ChatApi(store).post(c.userId(), to, text.toString()));
    }

    /** A consent the user gave here, else what the seed says they gave before. */
    private boolean consent(ObjectNode user, String key, String seedKey) {
        JsonNode given = Json.priv(user).get(key);
        if (given != null) {
            return given.asBoolean();
        }
        return seed.path("consents").path(user.get("id").asText()).path(seedKey).asBoolean(false);
    }

    private ObjectNode byToken(Call c) {
        String token = c.q("token");
        for (Map.Entry<Long, ObjectNode> e : store.users.entrySet()) {
            if (token != null && token.equals(Json.priv(e.getValue()).path("xroadToken").asText(null))) {
                return e.getValue();
            }
        }
        c.notFound("UNKNOWN_TOKEN");
        return null;
    }

    private static void html(Call c, String body) {
        c.status = 200;
        c.out = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        c.contentType = "text/html;charset=UTF-8";
    }
}
