// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the symptom checker (SymptomCheckerService).
//
// The medical reasoning behind these endpoints is an outside service in production; here it is a
// small working replacement over seed-symptomchecker.json (class path
// standin/backend/seed-symptomchecker.json, else the source tree): symptoms, risk factors and
// conditions, each condition with the evidence ids that speak for it and its seriousness.
//
// Endpoints served:
//   GET    /rest/im/symptom/search?phrase&sex&age         List<Symptom> whose names hold the phrase,
//                                                          fitting the sex and age
//   GET    /rest/im/condition/search?phrase                List<Condition> whose names hold the phrase
//   GET    /rest/im/risk/factors/required?age              List<RiskFactorRequired> fitting the age
//   POST   /rest/im/diagnosis                              Diagnosis of the Interview sent; the first
//                                                          (sessionId "create") stores a new interview
//   POST   /rest/im/diagnosis/{step}/revert                Diagnosis of the Interview sent (its undone
//                                                          answers already removed); history cut back
//   POST   /rest/im/triage                                 Triage from the candidate conditions' seriousness
//   POST   /rest/im/explain                                Explain: evidence for/against interview.target
//   POST   /rest/im/interview/rating                       InterviewRating stored for its interview
//   GET    /rest/im/interview/{id}/rating                  InterviewRating ({} when none)
//   (reading a stored interview and sharing it with a booking: InterviewApi)
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reasoning: a condition is a candidate once one of its evidence ids is present; its probability
 * is (present - absent / 2) / its evidence count. The next question asks about the first
 * unanswered symptom of the candidates, most likely first. The interview stops when the leader
 * has at least 0.7 and is 0.25 ahead of the next, or when no symptom of a candidate is left to
 * ask. Triage: the most serious of the candidates with at least 0.5 (mild self_care, moderate
 * consultation, serious consultation_24, critical emergency); a present serious symptom makes it
 * at least consultation_24. Interviews are kept with their user (the "private" part), so a reset
 * of the store drops them.
 */
final class SymptomCheckerApi {

    private static final double CLEAR_LEAD = 0.7;
    private static final double LEAD_MARGIN = 0.25;
    private static final String[] LEVELS = {"self_care", "consultation", "consultation_24", "emergency"};
    private static final Map<String, Integer> SERIOUSNESS = Map.of("mild", 0, "moderate", 1, "serious", 2, "critical", 3);

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-symptomchecker.json");

    SymptomCheckerApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/rest/im/symptom/search", this::searchSymptoms);
        r.get("/rest/im/condition/search", c -> c.ok(named(seed.path("conditions"), c.q("phrase"), null, null)));
        r.get("/rest/im/risk/factors/required", this::riskFactorsRequired);
        r.post("/rest/im/diagnosis", c -> diagnosis(c, null));
        r.post("/rest/im/diagnosis/{step}/revert", c -> diagnosis(c, c.varLong("step")));
        r.post("/rest/im/triage", c -> c.ok(triage(evidence(c.json()))));
        r.post("/rest/im/explain", this::explain);
        r.post("/rest/im/interview/rating", this::rate);
        r.get("/rest/im/interview/{id}/rating", c -> {
            ObjectNode iv = interview(c, c.varLong("id"));
            c.ok(iv != null && iv.has("rating") ? iv.get("rating") : Json.obj());
        });
    }

    // ---------------------------------------------------------------- search

    private void searchSymptoms(Call c) {
        Long age = c.qLong("age");
        c.ok(named(seed.path("symptoms"), c.q("phrase"), c.q("sex"), age == null ? null : age.intValue()));
    }

    private void riskFactorsRequired(Call c) {
        Long age = c.qLong("age");
        ArrayNode out = Json.arr();
        for (JsonNode rf : seed.path("riskFactors")) {
            if (!fits(rf, null, age == null ? null : age.intValue())) {
                continue;
            }
            ObjectNode o = Json.obj();
            o.put("id", rf.path("id").asLong());
            o.put("remoteId", rf.path("remoteId").asText());
            o.put("generic", rf.path("generic").asBoolean(false));
            o.put("geographicLocation", rf.path("geographicLocation").asBoolean(false));
            o.put("physicalInjury", rf.path("physicalInjury").asBoolean(false));
            o.put("enabled", true);
            ObjectNode factor = o.putObject("riskFactor");
            factor.put("name", rf.path("name").asText());
            factor.put("common_name", rf.path("common_name").asText(rf.path("name").asText()));
            out.add(o);
        }
        c.ok(out);
    }

    /** Entries whose name or common name holds the phrase (any case), fitting sex and age. */
    private static ArrayNode named(JsonNode entries, String phrase, String sex, Integer age) {
        ArrayNode out = Json.arr();
        if (phrase == null) {
            return out;
        }
        String p = phrase.toLowerCase(Locale.ROOT).trim();
        for (JsonNode e : entries) {
            String names = (e.path("name").asText() + " " + e.path("common_name").asText()).toLowerCase(Locale.ROOT);
            if (names.contains(p) && fits(e, sex, age)) {
                out.add(entity(e));
            }
        }
        return out;
    }

    private static boolean fits(JsonNode e, String sex, Integer age) {
        if (sex != null && e.has("sex") && !e.get("sex").asText().equalsIgnoreCase(sex)) {
            return false;
        }
        return age == null || !e.has("minAge") || age >= e.get("minAge").asInt();
    }

    private static ObjectNode entity(JsonNode e) {
        ObjectNode o = Json.obj();
        o.put("id", e.path("id").asText());
        o.put("name", e.path("name").asText());
        o.put("common_name", e.path("common_name").asText(e.path("name").asText()));
        return o;
    }

    // ---------------------------------------------------------------- reasoning

    /** The interview's evidence: id -> choice_id, in the order sent. */
    private static Map<String, String> evidence(JsonNode interview) {
        Map<String, String> ev = new LinkedHashMap<>();
        for (JsonNode e : interview.path("evidence")) {
            ev.put(e.path("id").asText(), e.path("choice_id").asText("present"));
        }
        return ev;
    }

    /** Candidate conditions, most probable first, each a copy with its "probability". */
    private List<ObjectNode> candidates(Map<String, String> ev) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode cond : seed.path("conditions")) {
            int present = 0;
            int absent = 0;
            for (JsonNode id : cond.path("evidence")) {
                String choice = ev.get(id.asText());
                if ("present".equals(choice)) {
                    present++;
                } else if ("absent".equals(choice)) {
                    absent++;
                }
            }
            if (present == 0) {
                continue;
            }
            double p = Math.max(0.01, (present - absent / 2.0) / cond.path("evidence").size());
            ObjectNode o = ((ObjectNode) cond).deepCopy();
            o.put("probability", Math.round(p * 100) / 100.0);
            out.add(o);
        }
        out.sort((a, b) -> Double.compare(b.get("probability").asDouble(), a.get("probability").asDouble()));
        return out;
    }

    private void diagnosis(Call c, Long revertedStep) {
        JsonNode sent = c.json();
        Map<String, String> ev = evidence(sent);
        List<ObjectNode> candidates = candidates(ev);

        JsonNode next = null;
        for (ObjectNode cond : candidates) {
            for (JsonNode id : cond.path("evidence")) {
                if (next == null && !ev.containsKey(id.asText())) {
                    next = symptom(id.asText());
                }
            }
        }
        double top = candidates.isEmpty() ? 0 : candidates.get(0).get("probability").asDouble();
        double second = candidates.size() < 2 ? 0 : candidates.get(1).get("probability").asDouble();
        boolean stop = next == null || (top >= CLEAR_LEAD && top - second >= LEAD_MARGIN);

        ObjectNode d = Json.obj();
        ArrayNode conditions = d.putArray("conditions");
        for (ObjectNode cond : candidates) {
            ObjectNode o = entity(cond);
            o.put("probability", cond.get("probability").asDouble());
            conditions.add(o);
        }
        d.put("should_stop", stop);
        if (!stop) {
            ObjectNode q = d.putObject("question");
            q.put("type", "single");
            q.put("text", next.path("question").asText());
            ObjectNode item = entity(next);
            ArrayNode choices = item.putArray("choices");
            for (String[] ch : new String[][]{{"present", "Yes"}, {"absent", "No"}, {"unknown", "Don't know"}}) {
                choices.addObject().put("id", ch[0]).put("label", ch[1]);
            }
            q.putArray("items").add(item);
        }

        ObjectNode stored = store(c, sent);
        ArrayNode history = (ArrayNode) stored.get("diagnosisHistory");
        if (revertedStep != null) {
            // the rounds from the reverted step on are undone; this diagnosis takes their place
            while (history.size() >= revertedStep && history.size() > 0) {
                history.remove(history.size() - 1);
            }
        }
        history.add(d.deepCopy());
        stored.set("diagnosis", d.deepCopy());
        d.putObject("interview").put("localId", stored.get("localId").asLong())
                .put("sessionId", stored.get("sessionId").asText());
        c.ok(d);
    }

    private JsonNode symptom(String id) {
        for (JsonNode s : seed.path("symptoms")) {
            if (s.path("id").asText().equals(id)) {
                return s;
            }
        }
        return null;
    }

    private ObjectNode triage(Map<String, String> ev) {
        int level = 0;
        ArrayNode serious = Json.arr();
        for (ObjectNode cond : candidates(ev)) {
            if (cond.get("probability").asDouble() >= 0.5) {
                level = Math.max(level, SERIOUSNESS.getOrDefault(cond.path("seriousness").asText(), 1));
            }
        }
        for (Map.Entry<String, String> e : ev.entrySet()) {
            JsonNode s = symptom(e.getKey());
            if (s != null && s.path("serious").asBoolean(false) && "present".equals(e.getValue())) {
                serious.add(entity(s));
                level = Math.max(level, 2);
            }
        }
        ObjectNode t = Json.obj();
        t.put("triage_level", LEVELS[level]);
        t.set("serious", serious);
        return t;
    }

    private void explain(Call c) {
        JsonNode sent = c.json();
        String target = Json.text(sent, "target");
        JsonNode cond = null;
        for (JsonNode k : seed.path("conditions")) {
            if (k.path("id").asText().equals(target)) {
                cond = k;
            }
        }
        if (cond == null) {
            c.badRequest("UNKNOWN_TARGET");
            return;
        }
        Map<String, String> ev = evidence(sent);
        ObjectNode out = Json.obj();
        ArrayNode supporting = out.putArray("supporting_evidence");
        ArrayNode conflicting = out.putArray("conflicting_evidence");
        ArrayNode unconfirmed = out.putArray("unconfirmed_evidence");
        for (JsonNode id : cond.path("evidence")) {
            String choice = ev.get(id.asText());
            ArrayNode into = "present".equals(choice) ? supporting : "absent".equals(choice) ? conflicting
                    : "unknown".equals(choice) ? unconfirmed : null;
            if (into != null) {
                into.add(entity(named(id.asText())).put("choice_id", choice));
            }
        }
        c.ok(out);
    }

    /** Symptom or risk factor of the seed by id (its id in "id"). */
    private JsonNode named(String id) {
        JsonNode s = symptom(id);
        if (s != null) {
            return s;
        }
        for (JsonNode rf : seed.path("riskFactors")) {
            if (rf.path("remoteId").asText().equals(id)) {
                return ((ObjectNode) rf.deepCopy()).put("id", id);
            }
        }
        return Json.obj().put("id", id).put("name", id);
    }

    // ---------------------------------------------------------------- stored interviews

    private ObjectNode interviews(ObjectNode user) {
        ObjectNode priv = Json.priv(user);
        if (!(priv.get("imInterviews") instanceof ObjectNode)) {
            priv.putObject("imInterviews");
        }
        return (ObjectNode) priv.get("imInterviews");
    }

    private ObjectNode interview(Call c, Long localId) {
        JsonNode iv = localId == null ? null : interviews(c.user).get(String.valueOf(localId));
        return iv instanceof ObjectNode ? (ObjectNode) iv : null;
    }

    /**
     * The user's stored interview the sent one belongs to (a new one for sessionId "create" or an
     * unknown localId), its answers and person replaced by what was sent.
     */
    private ObjectNode store(Call c, JsonNode sent) {
        ObjectNode iv = "create".equals(Json.text(sent, "sessionId")) ? null : interview(c, Json.id(sent, "localId"));
        if (iv == null) {
            iv = Json.obj();
            long id = store.newId();
            iv.put("localId", id);
            iv.put("sessionId", Store.randomToken());
            iv.put("created", Json.now());
            iv.putArray("diagnosisHistory");
            iv.put("shared", false);
            interviews(c.user).set(String.valueOf(id), iv);
        }
        for (String f : new String[]{"selfTest", "birthDate", "age", "ageInMonths", "sex", "evidence", "stepId"}) {
            if (sent.has(f)) {
                iv.set(f, sent.get(f).deepCopy());
            }
        }
        return iv;
    }

    private void rate(Call c) {
        JsonNode sent = c.json();
        ObjectNode iv = interview(c, Json.id(sent.path("interview"), "localId"));
        if (iv == null) {
            c.notFound("INTERVIEW_NOT_FOUND");
            return;
        }
        ObjectNode rating = ((ObjectNode) sent).deepCopy();
        rating.put("id", iv.has("rating") ? iv.get("rating").get("id").asLong() : store.newId());
        rating.remove("interview");
        iv.set("rating", rating);
        c.ok(rating);
    }
}
