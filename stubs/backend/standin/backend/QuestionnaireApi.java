// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: questionnaires sent in a chat (QuestionnaireController's
// fetch, submit and results calls).
//
// Endpoints:
//   GET  /publicrest/questionnaire?code&language                 Questionnaire (questions, answers; unanswered)
//   POST /publicrest/questionnaire/submit/{id}/{language}?requestId   List<Answer> in, QuestionnaireUserResult:
//        the answers are stored under a new token, the score is the sum of the chosen answers' scores and
//        picks the evaluation; the request (when given) becomes COMPLETED, in its chat post too
//   GET  /publicrest/questionnaire/results/{token}?language      the answered Questionnaire with its evaluation
//   POST /rest/questionnaire/reviewed/evaluation/create   ChatSummary in (a provider's summary of a chat:
//        user, problems, solution): kept, 200 / 403 for a non-provider
// Seed: seed-questionnaire.json (questionnaires; requests, each a post in a seeded chat). The mental-health
// questionnaires (word cloud, My Mental Profile sections) share the fetch and submit paths: codes and ids
// not in this seed are handed on to MentalHealthApi.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class QuestionnaireApi {

    private final Store store;
    private final JsonNode seed = Json.loadSeed("seed-questionnaire.json");
    /** Answered questionnaires by token: questionnaireId, answerIds, score. */
    private final Map<String, ObjectNode> results = new HashMap<>();
    /** Questionnaire requests by id (seeded): questionnaireId, postId, status, token. */
    private final Map<Long, ObjectNode> requests = new HashMap<>();

    /** Chat summaries providers submitted, each with providerId. */
    final java.util.List<ObjectNode> summaries = new java.util.ArrayList<>();
    private final MentalHealthApi mentalHealthApi;

    QuestionnaireApi(Store store, MentalHealthApi mentalHealthApi) {
        this.store = store;
        this.mentalHealthApi = mentalHealthApi;
    }

    void register(Router r) {
        r.get("/publicrest/questionnaire", c -> {
            JsonNode q = questionnaire(seed, c.q("code"));
            if (q == null) {
                mentalHealthApi.questionnaire(c);
            } else {
                c.ok(render(q, null));
            }
        });
        r.post("/publicrest/questionnaire/submit/{id}/{language}", this::submit);
        r.post("/rest/questionnaire/reviewed/evaluation/create", c -> {
            if (!"SERVICE_PROVIDER".equals(c.user.path("businessUserType").asText())) {
                c.text(403, "NOT_A_PROVIDER");
                return;
            }
            ObjectNode summary = c.json().deepCopy();
            summary.put("providerId", c.userId());
            summaries.add(summary);
            c.empty(200);
        });
        r.get("/publicrest/questionnaire/results/{token}", c -> {
            ObjectNode result = results.get(c.var("token"));
            if (result == null) {
                c.notFound("RESULTS_NOT_FOUND");
            } else {
                c.ok(render(questionnaireById(seed, result.get("questionnaireId").asLong()), result));
            }
        });
    }

    /** Back to the seed: no answers; the seeded requests INCOMPLETE, posted in their chats. */
    void reset() {
        results.clear();
        requests.clear();
        summaries.clear();
        Instant now = Instant.now();
        for (JsonNode s : seed.path("requests")) {
            ObjectNode chat = store.chats.get(s.get("chatId").asLong());
            if (chat == null) {
                continue;
            }
            ObjectNode req = s.deepCopy();
            req.put("status", "INCOMPLETE");
            requests.put(req.get("id").asLong(), req);
            Instant at = now.minus(s.get("minutesAgo").asLong(), ChronoUnit.MINUTES);
            ObjectNode post = store.addPost(chat, s.get("postId").asLong(), s.get("fromUserId").asLong(), "", at);
            updatePost(req, post);
        }
    }

    private void submit(Call c) {
        JsonNode q = questionnaireById(seed, c.varLong("id"));
        if (q == null) {
            mentalHealthApi.submit(c);
            return;
        }
        Set<Long> chosen = new HashSet<>();
        for (JsonNode a : c.json()) {
            chosen.add(a.path("id").asLong());
        }
        int score = 0;
        for (JsonNode question : q.path("questions")) {
            for (JsonNode a : question.path("answers")) {
                score += chosen.contains(a.get("id").asLong()) ? a.get("score").asInt() : 0;
            }
        }
        String token = UUID.randomUUID().toString();
        ObjectNode result = Json.obj();
        result.put("id", store.newId());
        result.put("questionnaireId", q.get("id").asLong());
        result.put("score", score);
        ArrayNode ids = result.putArray("answerIds");
        chosen.forEach(ids::add);
        results.put(token, result);
        result.put("token", token);

        ObjectNode req = c.qLong("requestId") == null ? null : requests.get(c.qLong("requestId"));
        if (req != null && req.get("questionnaireId").asLong() == q.get("id").asLong()) {
            req.put("status", "COMPLETED");
            req.put("token", token);
            for (ObjectNode p : store.posts) {
                if (p.get("id").asLong() == req.get("postId").asLong()) {
                    updatePost(req, p);
                }
            }
        }
        ObjectNode out = Json.obj();
        out.put("id", result.get("id").asLong());
        out.set("questionnaire", render(q, result));
        c.ok(out);
    }

    /** The request's post: its QUESTIONNAIRE_REQUEST metadata (a JSON text) as the request stands now. */
    private void updatePost(ObjectNode req, ObjectNode post) {
        JsonNode q = questionnaireById(seed, req.get("questionnaireId").asLong());
        ObjectNode meta = Json.obj();
        meta.put("id", req.get("id").asLong());
        meta.put("status", req.get("status").asText());
        ObjectNode qn = meta.putObject("questionnaire");
        qn.put("id", q.get("id").asLong());
        qn.put("codeName", q.get("codeName").asText());
        qn.put("resultsVisibleToCustomer", q.path("resultsVisibleToCustomer").asBoolean());
        if (req.has("token")) {
            meta.putObject("userQuestionnaire").put("status", "COMPLETED").put("token", req.get("token").asText());
        }
        ArrayNode metadatas = post.putArray("metadatas");
        metadatas.addObject().put("type", "QUESTIONNAIRE_REQUEST").put("metadata", new String(Json.bytes(meta), java.nio.charset.StandardCharsets.UTF_8));
        Instant now = Instant.now();
        post.put("modified", Json.date(now));
    }

    /** Questionnaire as the app reads it; with a result: answered (selected answers, evaluation). */
    private ObjectNode render(JsonNode q, ObjectNode result) {
        Set<Long> chosen = new HashSet<>();
        if (result != null) {
            result.get("answerIds").forEach(a -> chosen.add(a.asLong()));
        }
        ObjectNode out = Json.obj();
        out.put("id", q.get("id").asLong());
        out.put("codeName", q.get("codeName").asText());
        out.put("description", q.get("title").asText());
        out.putObject("translation").put("translationText", q.get("title").asText());
        out.put("resultsVisibleToCustomer", q.path("resultsVisibleToCustomer").asBoolean());
        ArrayNode questions = out.putArray("questions");
        for (JsonNode question : q.path("questions")) {
            ObjectNode qo = questions.addObject();
            qo.put("id", question.get("id").asLong());
            qo.put("defaultText", question.get("text").asText());
            qo.put("answerType", "SELECT");
            ArrayNode answers = qo.putArray("answers");
            for (JsonNode a : question.path("answers")) {
                ObjectNode ao = answers.addObject();
                ao.put("id", a.get("id").asLong());
                ao.put("defaultText", a.get("text").asText());
                if (result != null) {
                    ao.put("selected", chosen.contains(a.get("id").asLong()));
                }
            }
        }
        if (result != null) {
            out.putObject("userQuestionnaire").put("status", "COMPLETED").put("token", result.get("token").asText());
            int score = result.get("score").asInt();
            String text = null;
            for (JsonNode band : q.path("evaluations")) {
                if (score >= band.get("minScore").asInt()) {
                    text = String.format(band.get("text").asText(), score);
                }
            }
            out.putObject("latestEvaluation").putObject("translation").put("translationText", text);
        }
        return out;
    }

    /** The questionnaire with this code name in a seed (this one's or MentalHealthApi's), or null. */
    static JsonNode questionnaire(JsonNode seed, String code) {
        for (JsonNode q : seed.path("questionnaires")) {
            if (q.get("codeName").asText().equals(code)) {
                return q;
            }
        }
        return null;
    }

    static JsonNode questionnaireById(JsonNode seed, Long id) {
        for (JsonNode q : seed.path("questionnaires")) {
            if (id != null && q.get("id").asLong() == id) {
                return q;
            }
        }
        return null;
    }
}
