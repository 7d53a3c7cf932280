// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: linking a user to an employer (BusinessService's
// employer search, worker check, join request and the wallet packages of a group such as "Elisa").
//   GET    /rest/business/client/search?name&origin             List<BusinessClientSearchResult>
//   GET    /rest/business/client/worker/{configId}/check         200 UserSession, the employer as parent / 404
//   GET    /rest/business/client/wallet/type/mapping/search?groupName   List<BusinessClientWalletTypeMapping>
//   POST   /rest/business/join/request                          BusinessUserJoinRequest, PENDING or REJECTED
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Employers are the seeded BUSINESS_CLIENT users; their "private".employer holds the integration
 * (configId and the e-mails / personal codes of their workers) and whether they take join
 * requests. Packages are the seed's walletTypeMappings, each leading to an employer.
 */
final class EmployerApi {

    private final Store store;

    EmployerApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/business/client/search", this::search);
        r.get("/rest/business/client/worker/{configId}/check", this::checkWorker);
        r.get("/rest/business/client/wallet/type/mapping/search", this::packages);
        r.post("/rest/business/join/request", this::joinRequest);
    }

    private void search(Call c) {
        String name = c.q("name") == null ? "" : c.q("name").trim().toLowerCase();
        ArrayNode out = Json.arr();
        for (ObjectNode u : store.users.values()) {
            String businessName = Json.text(u, "businessName");
            if ("BUSINESS_CLIENT".equals(Json.text(u, "businessUserType")) && businessName != null
                    && businessName.toLowerCase().contains(name)) {
                JsonNode employer = Json.priv(u).path("employer");
                ObjectNode result = out.addObject();
                result.put("name", businessName);
                result.put("businessUserId", u.get("id").asLong());
                Json.put(result, "configId", Json.id(employer, "configId"));
                result.put("allowEmployeeJoinRequest", employer.path("allowEmployeeJoinRequest").asBoolean(false));
            }
        }
        c.ok(out);
    }

    /** The user is a worker of the employer with that integration when their e-mail or personal code is listed. */
    private void checkWorker(Call c) {
        for (ObjectNode u : store.users.values()) {
            JsonNode employer = Json.priv(u).path("employer");
            if (c.var("configId").equals(employer.path("configId").asText())) {
                for (JsonNode worker : employer.path("workers")) {
                    if (worker.asText().equals(Json.text(c.user, "email")) || worker.asText().equals(Json.text(c.user, "personalCode"))) {
                        c.user.set("parentBusinessUser", store.userSummary(u.get("id").asLong()));
                        c.ok(store.userSession(c.user));
                        return;
                    }
                }
            }
        }
        c.notFound("NOT_A_WORKER");
    }

    private void packages(Call c) {
        ArrayNode out = Json.arr();
        for (JsonNode m : store.walletTypeMappings) {
            if (m.path("groupName").asText().equals(c.q("groupName"))) {
                ObjectNode mapping = out.addObject();
                mapping.put("name", m.path("name").asText());
                mapping.putObject("businessService").set("user", store.userSummary(m.path("employerId").asLong()));
            }
        }
        c.ok(out);
    }

    /** Stored on the user ("private".joinRequests); pending when the employer takes join requests. */
    private void joinRequest(Call c) {
        JsonNode b = c.json();
        Long employerId = Json.id(b.path("employer"), "id");
        ObjectNode employer = employerId == null ? null : store.user(employerId);
        if (employer == null || !"BUSINESS_CLIENT".equals(Json.text(employer, "businessUserType"))) {
            c.notFound("NO_EMPLOYER");
            return;
        }
        ObjectNode request = Json.obj();
        request.put("id", store.newId());
        request.set("employer", store.userSummary(employerId));
        Json.put(request, "platform", Json.text(b, "platform"));
        request.put("status", Json.priv(employer).path("employer").path("allowEmployeeJoinRequest").asBoolean(false) ? "PENDING" : "REJECTED");
        ObjectNode priv = Json.priv(c.user);
        (priv.has("joinRequests") ? (ArrayNode) priv.get("joinRequests") : priv.putArray("joinRequests")).add(request);
        c.ok(request);
    }
}
