// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the insurance module (InsuranceService).
//
// Endpoints served (session needed, as all /insurance/api/v1/**):
//   GET    /insurance/api/v1/policy?page&size                         List<Policy> of the user (page = start offset)
//   GET    /insurance/api/v1/policy/{policyId}/covers                 List<Cover> of the policy's package / 404
//   GET    /insurance/api/v1/policy/user/all/active                   List<PolicyUser>, policy user status ACTIVE
//   GET    /insurance/api/v1/policy/user/all/incomplete               List<PolicyUser>, status INCOMPLETE
//   GET    /insurance/api/v1/user/settings                            UserSettings saved before ({} when none)
//   PUT    /insurance/api/v1/user/settings                            UserSettings; saved for the account
//   PUT    /insurance/api/v1/policy/user/settings                     UserSettings; the policy user's settings step done
//                                                                     (400 without birth date or country)
//   GET    /insurance/api/v1/policy/user/payment/method/last[?policyUserId]   PaymentMethod ({} when none)
//   PUT    /insurance/api/v1/policy/user/payment/method               PaymentMethod; 400 INVALID_ACCOUNT_NUMBER unless
//                                                                     a valid IBAN; the bank account step done
//   GET    /insurance/api/v1/questionnaire/{id}?language              Questionnaire (seed)
//   POST   /insurance/api/v1/policy/user/{puId}/questionnaire/{qId}/{language}/submit   QuestionnaireUserResult;
//                                                                     400 unless every question has an answer of it
//   GET    /insurance/api/v1/claim?page&size                          List<Claim> of the user, newest first
//   GET    /insurance/api/v1/claim/{claimId}                          Claim with its files / 404
//   PUT    /insurance/api/v1/claim                                    Claim; new (INCOMPLETE) without id, else the draft
//                                                                     updated (409 once submitted); 400 without an active policy user
//   GET    /insurance/api/v1/claim/payment/method/list                List<PaymentMethod> the user saved, newest first
//   PUT    /insurance/api/v1/claim/payment/method                     PaymentMethod on the claim; 400 INVALID_ACCOUNT_NUMBER
//   POST   /insurance/api/v1/claim/file/new/{claimId}/upload/{invoiceType}   multipart "file": ClaimFile added to the claim
//   DELETE /insurance/api/v1/claim/file/{claimFileId}                 200; the file leaves its claim
//   POST   /insurance/api/v1/claim/submit                             Claim, status IN_REVIEW; 400 without consents,
//                                                                     an invoice file or a payment method
// A policy user becomes ACTIVE once each step its package requires (settings, bank account,
// health questionnaire) is done. Seed: seed-insurance.json beside this file.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each user's insurance state (policies, settings, payment methods, claims) lives in the user's
 * "private".insurance member, made from the seed on first use, so a store reset resets it too.
 */
final class InsuranceApi {

    private static final String BASE = "/insurance/api/v1";
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-insurance.json");

    InsuranceApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get(BASE + "/policy", c -> c.ok(page(c, policies(c, null, false))));
        r.get(BASE + "/policy/{policyId}/covers", this::covers);
        r.get(BASE + "/policy/user/all/active", c -> c.ok(policies(c, "ACTIVE", true)));
        r.get(BASE + "/policy/user/all/incomplete", c -> c.ok(policies(c, "INCOMPLETE", true)));
        r.get(BASE + "/user/settings", c -> c.ok(state(c).get("settings")));
        r.put(BASE + "/user/settings", c -> saveSettings(c, false));
        r.put(BASE + "/policy/user/settings", c -> saveSettings(c, true));
        r.get(BASE + "/policy/user/payment/method/last", this::lastPaymentMethod);
        r.put(BASE + "/policy/user/payment/method", c -> savePaymentMethod(c, true));
        r.get(BASE + "/questionnaire/{id}", c -> {
            JsonNode q = questionnaire(c.varLong("id"));
            if (q == null) {
                c.notFound("NO_QUESTIONNAIRE");
            } else {
                c.ok(q);
            }
        });
        r.post(BASE + "/policy/user/{puId}/questionnaire/{qId}/{language}/submit", this::submitQuestionnaire);
        r.get(BASE + "/claim", c -> {
            List<JsonNode> out = new ArrayList<>();
            for (JsonNode claim : state(c).withArray("claims")) {
                out.add(0, claimJson(c, (ObjectNode) claim));
            }
            c.ok(page(c, out));
        });
        r.get(BASE + "/claim/{claimId}", c -> {
            ObjectNode claim = claim(c, c.varLong("claimId"));
            if (claim == null) {
                c.notFound("NO_CLAIM");
            } else {
                c.ok(claimJson(c, claim));
            }
        });
        r.put(BASE + "/claim", this::saveClaim);
        r.get(BASE + "/claim/payment/method/list", c -> {
            List<JsonNode> out = new ArrayList<>();
            for (JsonNode m : state(c).withArray("paymentMethods")) {
                out.add(0, m);
            }
            c.ok(Json.arr(out));
        });
        r.put(BASE + "/claim/payment/method", c -> savePaymentMethod(c, false));
        r.post(BASE + "/claim/file/new/{claimId}/upload/{invoiceType}", this::upload);
        r.delete(BASE + "/claim/file/{fileId}", this::deleteFile);
        r.post(BASE + "/claim/submit", this::submitClaim);
    }

    // ---------------------------------------------------------------- state

    private ObjectNode state(Call c) {
        ObjectNode priv = Json.priv(c.user);
        JsonNode s = priv.get("insurance");
        if (s instanceof ObjectNode) {
            return (ObjectNode) s;
        }
        ObjectNode made = Json.obj();
        JsonNode seeded = seed.path("users").path(String.valueOf(c.userId()));
        made.set("policies", seeded.path("policies").isArray() ? seeded.get("policies").deepCopy() : Json.arr());
        made.set("paymentMethods", seeded.path("paymentMethods").isArray() ? seeded.get("paymentMethods").deepCopy() : Json.arr());
        made.putArray("claims");
        made.putObject("settings");
        priv.set("insurance", made);
        return made;
    }

    private ObjectNode policyByUserId(Call c, Long policyUserId) {
        for (JsonNode p : state(c).withArray("policies")) {
            if (policyUserId != null && p.path("policyUserId").asLong() == policyUserId) {
                return (ObjectNode) p;
            }
        }
        return null;
    }

    private JsonNode pkg(long id) {
        for (JsonNode p : seed.path("packages")) {
            if (p.path("id").asLong() == id) {
                return p;
            }
        }
        return null;
    }

    private JsonNode questionnaire(Long id) {
        for (JsonNode q : seed.path("questionnaires")) {
            if (id != null && q.path("id").asLong() == id) {
                return q;
            }
        }
        return null;
    }

    /** Policy as the app reads it: package without covers, its questionnaire by id only. */
    private ObjectNode policyJson(ObjectNode p) {
        ObjectNode out = Json.obj();
        for (String f : new String[]{"id", "policyNumber", "status", "policyUserStatus", "policyUserId", "validFrom",
                "validTo", "insuranceContact", "questionnaireRequired", "claimsNotSupported"}) {
            Json.put(out, f, p.get(f));
        }
        ObjectNode pack = ((ObjectNode) pkg(p.path("packageId").asLong())).deepCopy();
        pack.remove("covers");
        JsonNode qId = pack.remove("healthQuestionnaireId");
        if (qId != null) {
            pack.putObject("healthQuestionnaire").put("id", qId.asLong());
        }
        out.set("purchasedPackage", pack);
        return out;
    }

    /** Policies of the user; with a status only those whose policy user has it; as PolicyUser when asked. */
    private ArrayNode policies(Call c, String status, boolean asPolicyUsers) {
        ArrayNode out = Json.arr();
        for (JsonNode p : state(c).withArray("policies")) {
            if (status != null && !status.equals(p.path("policyUserStatus").asText())) {
                continue;
            }
            ObjectNode policy = policyJson((ObjectNode) p);
            if (asPolicyUsers) {
                ObjectNode pu = out.addObject();
                pu.put("id", p.path("policyUserId").asLong());
                pu.set("policy", policy);
            } else {
                out.add(policy);
            }
        }
        return out;
    }

    private static ArrayNode page(Call c, Iterable<JsonNode> all) {
        long from = c.qLong("page") == null ? 0 : c.qLong("page");
        long size = c.qLong("size") == null ? Long.MAX_VALUE : c.qLong("size");
        ArrayNode out = Json.arr();
        long i = 0;
        for (JsonNode n : all) {
            if (i >= from && out.size() < size) {
                out.add(n);
            }
            i++;
        }
        return out;
    }

    /** Done steps make the policy user ACTIVE once every step its package requires is done. */
    private void completeIfDone(ObjectNode policy) {
        JsonNode pack = pkg(policy.path("packageId").asLong());
        boolean done = (!pack.path("userSettingsRequired").asBoolean() || policy.path("settingsDone").asBoolean())
                && (!pack.path("policyUserBankAccountRequired").asBoolean() || policy.path("bankAccountDone").asBoolean())
                && (!pack.has("healthQuestionnaireId") || policy.path("questionnaireDone").asBoolean());
        if (done && "INCOMPLETE".equals(policy.path("policyUserStatus").asText())) {
            policy.put("policyUserStatus", "ACTIVE");
        }
    }

    // ---------------------------------------------------------------- policies and activation

    private void covers(Call c) {
        for (JsonNode p : state(c).withArray("policies")) {
            if (p.path("id").asLong() == c.varLong("policyId")) {
                c.ok(pkg(p.path("packageId").asLong()).path("covers"));
                return;
            }
        }
        c.notFound("NO_POLICY");
    }

    private void saveSettings(Call c, boolean forPolicyUser) {
        JsonNode b = c.json();
        if (!b.hasNonNull("birthDate") || !b.path("countryOfResidence").hasNonNull("code")) {
            c.badRequest("SETTINGS_MISSING");
            return;
        }
        ObjectNode policy = null;
        if (forPolicyUser) {
            policy = policyByUserId(c, Json.idOf(b, "policyUser"));
            if (policy == null) {
                c.notFound("NO_POLICY_USER");
                return;
            }
        }
        ObjectNode settings = Json.obj();
        settings.set("birthDate", b.get("birthDate"));
        settings.set("countryOfResidence", b.get("countryOfResidence"));
        state(c).set("settings", settings);
        if (policy != null) {
            policy.put("settingsDone", true);
            completeIfDone(policy);
        }
        c.ok(settings);
    }

    private void lastPaymentMethod(Call c) {
        ObjectNode policy = policyByUserId(c, c.qLong("policyUserId"));
        Long wanted = policy == null ? null : Json.id(policy, "paymentMethodId");
        JsonNode last = Json.obj();
        for (JsonNode m : state(c).withArray("paymentMethods")) {
            if (wanted == null || m.path("id").asLong() == wanted) {
                last = m;
            }
        }
        c.ok(last);
    }

    /** The policy user's (activation) or the claim's bank account; both are kept in the user's list. */
    private void savePaymentMethod(Call c, boolean forPolicyUser) {
        JsonNode b = c.json();
        String number = Json.text(b, "accountNumber");
        if (!validIban(number) || Json.text(b, "accountHolderName") == null) {
            c.badRequest("INVALID_ACCOUNT_NUMBER");
            return;
        }
        ObjectNode owner = forPolicyUser ? policyByUserId(c, Json.idOf(b, "policyUser")) : claim(c, Json.idOf(b, "claim"));
        if (owner == null) {
            c.notFound(forPolicyUser ? "NO_POLICY_USER" : "NO_CLAIM");
            return;
        }
        ObjectNode m = Json.obj();
        m.put("id", store.newId());
        m.put("accountHolderName", Json.text(b, "accountHolderName").trim());
        m.put("accountNumber", number.replace(" ", "").toUpperCase());
        Json.put(m, "bankName", Json.text(b, "bankName"));
        state(c).withArray("paymentMethods").add(m);
        owner.put("paymentMethodId", m.get("id").asLong());
        if (forPolicyUser) {
            owner.put("bankAccountDone", true);
            completeIfDone(owner);
        }
        c.ok(m);
    }

    /** IBAN check: country letters, check digits, ISO 7064 mod 97 == 1. */
    static boolean validIban(String iban) {
        if (iban == null) {
            return false;
        }
        String s = iban.replace(" ", "").toUpperCase();
        if (!s.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{10,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char ch : (s.substring(4) + s.substring(0, 4)).toCharArray()) {
            digits.append(Character.isDigit(ch) ? String.valueOf(ch) : String.valueOf(ch - 'A' + 10));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    private void submitQuestionnaire(Call c) {
        ObjectNode policy = policyByUserId(c, c.varLong("puId"));
        JsonNode q = questionnaire(c.varLong("qId"));
        if (policy == null || q == null) {
            c.notFound("NO_POLICY_USER");
            return;
        }
        for (JsonNode question : q.path("questions")) {
            boolean answered = false;
            for (JsonNode a : question.path("answers")) {
                for (JsonNode sent : c.json()) {
                    answered |= sent.path("id").asLong() == a.path("id").asLong();
                }
            }
            if (!answered) {
                c.badRequest("ANSWER_MISSING");
                return;
            }
        }
        policy.put("questionnaireDone", true);
        completeIfDone(policy);
        ObjectNode result = Json.obj();
        result.put("id", store.newId());
        result.putObject("questionnaire").put("id", q.path("id").asLong());
        c.ok(result);
    }

    // ---------------------------------------------------------------- claims

    private ObjectNode claim(Call c, Long id) {
        for (JsonNode claim : state(c).withArray("claims")) {
            if (id != null && claim.path("id").asLong() == id) {
                return (ObjectNode) claim;
            }
        }
        return null;
    }

    private ObjectNode claimJson(Call c, ObjectNode claim) {
        ObjectNode out = claim.deepCopy();
        out.remove("policyUserId");
        out.remove("paymentMethodId");
        ObjectNode policy = policyByUserId(c, Json.id(claim, "policyUserId"));
        ObjectNode pu = out.putObject("policyUser");
        pu.put("id", claim.path("policyUserId").asLong());
        pu.set("policy", policyJson(policy));
        for (JsonNode m : state(c).withArray("paymentMethods")) {
            if (m.path("id").asLong() == claim.path("paymentMethodId").asLong(-1)) {
                out.set("paymentMethod", m.deepCopy());
            }
        }
        return out;
    }

    private void saveClaim(Call c) {
        JsonNode b = c.json();
        ObjectNode claim = claim(c, Json.id(b, "id"));
        if (b.hasNonNull("id") && claim == null) {
            c.notFound("NO_CLAIM");
            return;
        }
        if (claim != null && !"INCOMPLETE".equals(claim.path("status").asText())) {
            c.text(409, "CLAIM_SUBMITTED");
            return;
        }
        ObjectNode policy = policyByUserId(c, Json.idOf(b, "policyUser"));
        if (policy == null || !"ACTIVE".equals(policy.path("policyUserStatus").asText())) {
            c.badRequest("NO_ACTIVE_POLICY_USER");
            return;
        }
        if (claim == null) {
            claim = state(c).withArray("claims").addObject();
            claim.put("id", store.newId());
            claim.put("created", Json.now());
            claim.put("status", "INCOMPLETE");
            claim.put("currency", "EUR");
            claim.putArray("files");
        }
        claim.put("policyUserId", policy.path("policyUserId").asLong());
        for (String f : new String[]{"treatmentDate", "treatmentDescription", "treatmentPlace", "sumRequested"}) {
            claim.set(f, b.get(f));
        }
        claim.put("modified", Json.now());
        c.ok(claimJson(c, claim));
    }

    private void upload(Call c) {
        ObjectNode claim = claim(c, c.varLong("claimId"));
        if (claim == null) {
            c.notFound("NO_CLAIM");
            return;
        }
        Matcher m = FILE_NAME.matcher(new String(c.body, StandardCharsets.ISO_8859_1));
        ObjectNode file = claim.withArray("files").addObject();
        file.put("id", store.newId());
        // the app names the part by the file's full path: the name is its last segment
        String name = m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : c.var("invoiceType");
        file.put("fileName", name.substring(name.lastIndexOf('/') + 1));
        file.put("size", c.body.length);
        c.ok(file);
    }

    private void deleteFile(Call c) {
        for (JsonNode claim : state(c).withArray("claims")) {
            ArrayNode files = (ArrayNode) claim.withArray("files");
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).path("id").asLong() == c.varLong("fileId")) {
                    files.remove(i);
                    c.empty(200);
                    return;
                }
            }
        }
        c.notFound("NO_FILE");
    }

    private void submitClaim(Call c) {
        JsonNode b = c.json();
        ObjectNode claim = claim(c, Json.id(b, "id"));
        if (claim == null) {
            c.notFound("NO_CLAIM");
            return;
        }
        if (!b.path("consentsAccepted").asBoolean() || claim.withArray("files").size() == 0 || !claim.has("paymentMethodId")) {
            c.badRequest(claim.withArray("files").size() == 0 ? "INVOICE_REQUIRED" : "CLAIM_INCOMPLETE");
            return;
        }
        Json.put(claim, "contactEmail", Json.text(b, "contactEmail"));
        Json.put(claim, "contactPhone", Json.text(b, "contactPhone"));
        claim.put("consentsAccepted", true);
        claim.put("status", "IN_REVIEW");
        claim.put("modified", Json.now());
        c.ok(claimJson(c, claim));
    }
}
