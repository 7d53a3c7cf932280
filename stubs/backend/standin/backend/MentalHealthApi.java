// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: mental health (QuestionnaireService,
// WordCloudService, DigitalResourceService, the mental-health parts of ChatService and
// BusinessService). Seed: seed-mental.json beside this file (class path standin/backend/seed-mental.json).
//
// Endpoints served:
//  Questionnaires (the word cloud and the My Mental Profile sections; the routes are QuestionnaireApi's, which hands these on)
//   GET    /publicrest/questionnaire?code&language                Questionnaire, translated, with the user's answers
//   POST   /publicrest/questionnaire/submit/{id}/{language}[?requestId|scheduledBookingWordCloud]
//                                                                  QuestionnaireUserResult; answers stored for the
//                                                                  session user, 400 when a section question is unanswered
//  My Mental Profile
//   GET    /rest/my/mental/profile?language                       MyMentalProfile: sections completed from the answers,
//                                                                  badge wall of the evaluated sections, tutorial flag
//   POST   /rest/my/mental/profile/tutorial/completed             MyMentalProfile; the tutorial flag is kept
//   GET    /rest/my/mental/profile/radar/chart                    {generated, url}: url carries each section's score (%)
//   GET    /publicrest/my/mental/profile/radar/chart/image        the chart picture (PNG)
//   GET    /rest/my/mental/profile/section/{id}/results           Questionnaire with latestEvaluation from the answers
//   POST   /rest/my/mental/profile/section/{id}/reset             MyMentalProfileSection; the answers are dropped
//   GET    /rest/my/mental/profile/ai/recommendations             MyMentalProfile; aiRecommendations from the
//                                                                  evaluations, null while no section is answered
//   GET    /rest/questionnaire/evaluation/{id}/ai/recommendation  DigitalResource whose description is the advice
//   GET    /rest/questionnaire/evaluation/{id}/recommendations/list   DigitalResource: the AI item + resources of
//                                                                  the section's tag
//  Digital resources
//   GET    /rest/digital/resource/byTag/{tag}?language&fullContent   DigitalResource holding the tagged ones
//   GET    /rest/digital/resource/coaching/topics/with/parent?language
//   GET    /rest/digital/resource/{id}/{language}?fullContent
//   POST   /rest/digital/resource/event                           DigitalResourceEvent (OPENED/FINISHED), stored;
//                                                                  viewCount counts the OPENED ones
//  Consultant, AI counsellor, employer
//   GET    /rest/chat/mental/health/consultant/with/chatbot       MentalHealthConsultant (seed consultantUserId)
//   POST   /rest/chat/post/consultant                             List<ChatPost>: the post lands in the chat with
//                                                                  the consultant (ChatApi serves that chat)
//   POST   /rest/chat/ai/counsellor/start                         ChatPost of the counsellor's greeting in the chat
//                                                                  with the AI counsellor user; activeAiSessionId
//   POST   /rest/chat/bot/{userId}/start                          the same for the user of a chatBot service / 404
//   POST   /rest/booking/mental/health/concierge/out/of/hours    Booking: the word-cloud answers reach the consultant
//                                                                  as a COMPLETED booking of their service (in the
//                                                                  user's list), so the preliminary check lets the
//                                                                  user book without the concierge (BookingStepsApi)
//   POST   /rest/recommend/to/employer/request/{email}            200; recorded on the user
//  Meditation add-on (the vendor, Synctuition, is an outside service: its accounts are seeded here)
//   GET    /rest/synctuition/status        EMPLOYER_HAS_NO_ADD_ON / ADD_ON_NOT_ACTIVE / EXISTS
//   POST   /rest/synctuition/activate      ACTIVATED (vendor account for the user's e-mail) / NO_USER / EMPLOYER_HAS_NO_ADD_ON
//   POST   /rest/synctuition/deactivate    DEACTIVATED
//
// State lives in the "private" member of the stored user ("mental": answers by questionnaire id,
// tutorialSeen, addOnActive, events, employerRecommendations), so a reset brings back the seed.
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Base64;
import java.util.Iterator;

final class MentalHealthApi {

    /** A 1x1 PNG: the radar chart picture (its numbers travel in the URL). */
    private static final byte[] CHART_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final Store store;
    private final BookingApi bookings;
    private final JsonNode seed;

    MentalHealthApi(Store store) {
        this.store = store;
        this.bookings = new BookingApi(store);
        this.seed = Json.loadSeed("seed-mental.json");
    }

    void register(Router r) {

        r.get("/rest/my/mental/profile", c -> c.ok(profile(c, c.q("language"))));
        r.post("/rest/my/mental/profile/tutorial/completed", c -> {
            mental(c).put("tutorialSeen", true);
            c.ok(profile(c, Json.text(c.user, "deviceLanguage")));
        });
        r.get("/rest/my/mental/profile/radar/chart", this::radarChart);
        r.get("/publicrest/my/mental/profile/radar/chart/image", c -> {
            c.status = 200;
            c.contentType = "image/png";
            c.out = CHART_PNG;
        });
        r.get("/rest/my/mental/profile/section/{id}/results", c -> {
            JsonNode q = QuestionnaireApi.questionnaireById(seed, c.varLong("id"));
            if (q == null) {
                c.notFound("QUESTIONNAIRE_NOT_FOUND");
                return;
            }
            c.ok(questionnaireJson(c, q, lang(c), true));
        });
        r.post("/rest/my/mental/profile/section/{id}/reset", c -> {
            JsonNode q = QuestionnaireApi.questionnaireById(seed, c.varLong("id"));
            if (q == null) {
                c.notFound("QUESTIONNAIRE_NOT_FOUND");
                return;
            }
            ((ObjectNode) mental(c).path("answers")).remove(q.get("id").asText());
            c.ok(sectionJson(c, q, lang(c)));
        });
        r.get("/rest/my/mental/profile/ai/recommendations", c -> c.ok(profile(c, lang(c))));
        r.get("/rest/questionnaire/evaluation/{id}/ai/recommendation", c -> {
            JsonNode q = byEvaluationId(c, c.varLong("id"));
            ObjectNode out = Json.obj();
            out.put("id", c.varLong("id"));
            out.put("type", "AI_RECOMMENDATION");
            Json.put(out, "description", q == null ? null : advice(c, q, lang(c)));
            c.ok(out);
        });
        r.get("/rest/questionnaire/evaluation/{id}/recommendations/list", c -> {
            JsonNode q = byEvaluationId(c, c.varLong("id"));
            ObjectNode out = Json.obj();
            ArrayNode children = out.putArray("children");
            if (q != null) {
                children.addObject().put("id", c.varLong("id")).put("type", "AI_RECOMMENDATION");
                for (JsonNode res : seed.path("digitalResources")) {
                    if (Json.strings(res.get("tags")).contains(q.path("tag").asText())) {
                        children.add(resourceJson(c, res, lang(c)));
                    }
                }
            }
            c.ok(out);
        });

        r.get("/rest/digital/resource/byTag/{tag}", c -> c.ok(tagged(c, c.var("tag"), c.q("language"))));
        r.get("/rest/digital/resource/coaching/topics/with/parent", c -> c.ok(tagged(c, "COACHING_TOPICS", c.q("language"))));
        r.get("/rest/digital/resource/{id}/{language}", c -> {
            for (JsonNode res : seed.path("digitalResources")) {
                if (res.get("id").asLong() == c.varLong("id")) {
                    c.ok(resourceJson(c, res, c.var("language")));
                    return;
                }
            }
            c.notFound("RESOURCE_NOT_FOUND");
        });
        r.post("/rest/digital/resource/event", this::resourceEvent);

        r.get("/rest/chat/mental/health/consultant/with/chatbot", c -> {
            ObjectNode out = Json.obj();
            out.set("user", named(seed.path("consultantUserId").asLong()));
            out.put("chatBotEnabled", seed.path("chatBotEnabled").asBoolean(false));
            c.ok(out);
        });
        r.post("/rest/chat/post/consultant", c -> {
            String content = Json.text(c.json(), "content");
            if (content == null) {
                c.badRequest("CONTENT_REQUIRED");
                return;
            }
            ObjectNode post = postTo(c, seed.path("consultantUserId").asLong(), c.userId(), content);
            c.ok(Json.arr().add(post));
        });
        r.post("/rest/chat/ai/counsellor/start", c -> startBot(c, seed.path("aiCounsellorUserId").asLong()));
        r.post("/rest/chat/bot/{id}/start", c -> {
            ObjectNode svc = c.varLong("id") == null ? null : store.serviceByUser(c.varLong("id"));
            if (svc == null || !svc.path("chatBot").asBoolean()) {
                c.notFound("CHAT_BOT_NOT_FOUND");
                return;
            }
            startBot(c, c.varLong("id"));
        });
        r.post("/rest/booking/mental/health/concierge/out/of/hours", this::outOfHoursBooking);
        r.post("/rest/recommend/to/employer/request/{email}", c -> {
            withArray(mental(c), "employerRecommendations").add(c.var("email"));
            c.empty(200);
        });

        r.get("/rest/synctuition/status", c -> {
            String status = employerOffersAddOn(c) ? (mental(c).path("addOnActive").asBoolean() ? "EXISTS" : "ADD_ON_NOT_ACTIVE")
                    : "EMPLOYER_HAS_NO_ADD_ON";
            c.ok(Json.obj().put("status", status));
        });
        r.post("/rest/synctuition/activate", c -> {
            String status = "EMPLOYER_HAS_NO_ADD_ON";
            if (employerOffersAddOn(c)) {
                boolean account = Json.strings(seed.get("meditationVendorAccounts")).contains(Json.text(c.user, "email"));
                status = account ? "ACTIVATED" : "NO_USER";
                mental(c).put("addOnActive", account);
            }
            c.ok(Json.obj().put("status", status));
        });
        r.post("/rest/synctuition/deactivate", c -> {
            mental(c).put("addOnActive", false);
            c.ok(Json.obj().put("status", "DEACTIVATED"));
        });
    }

    // ---------------------------------------------------------------- state

    /** The session user's mental-health state (made when missing), or a throwaway one without a session. */
    private static ObjectNode mental(Call c) {
        if (c.user == null) {
            return Json.obj().putObject("answers");
        }
        ObjectNode priv = Json.priv(c.user);
        ObjectNode m = priv.get("mental") instanceof ObjectNode ? (ObjectNode) priv.get("mental") : priv.putObject("mental");
        if (!(m.get("answers") instanceof ObjectNode)) {
            m.putObject("answers");
        }
        return m;
    }

    private static ArrayNode withArray(ObjectNode node, String field) {
        return node.get(field) instanceof ArrayNode ? (ArrayNode) node.get(field) : node.putArray(field);
    }

    private static String lang(Call c) {
        String l = c.q("language");
        return l != null ? l : c.user == null ? "en_GB" : Json.text(c.user, "deviceLanguage");
    }

    /** The user's stored answer ids for a questionnaire (empty when none). */
    private static java.util.List<Long> answers(Call c, JsonNode q) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (JsonNode n : mental(c).path("answers").path(q.get("id").asText())) {
            ids.add(n.asLong());
        }
        return ids;
    }

    /** Total points of the answers, or -1 while the section is not (fully) answered. */
    private static int score(Call c, JsonNode q) {
        java.util.List<Long> chosen = answers(c, q);
        int total = 0;
        for (JsonNode question : q.path("questions")) {
            boolean answered = false;
            for (JsonNode a : question.path("answers")) {
                if (chosen.contains(a.get("id").asLong())) {
                    total += a.path("points").asInt();
                    answered = true;
                }
            }
            if (!answered) {
                return -1;
            }
        }
        return total;
    }

    private static int maxScore(JsonNode q) {
        int max = 0;
        for (JsonNode question : q.path("questions")) {
            int best = 0;
            for (JsonNode a : question.path("answers")) {
                best = Math.max(best, a.path("points").asInt());
            }
            max += best;
        }
        return max;
    }

    /** Index of the evaluation level the score falls in, or -1 when not answered. */
    private static int level(Call c, JsonNode q) {
        int score = score(c, q);
        if (score < 0) {
            return -1;
        }
        JsonNode levels = q.path("evaluations");
        for (int i = 0; i < levels.size(); i++) {
            if (score <= levels.get(i).path("upTo").asInt()) {
                return i;
            }
        }
        return levels.size() - 1;
    }

    private JsonNode byEvaluationId(Call c, Long evaluationId) {
        for (JsonNode q : seed.path("questionnaires")) {
            int level = level(c, q);
            if (evaluationId != null && level >= 0 && q.get("id").asLong() * 10 + level == evaluationId) {
                return q;
            }
        }
        return null;
    }

    private String advice(Call c, JsonNode q, String language) {
        int level = level(c, q);
        return level < 0 ? null : "**" + Json.translation(q.get("title"), language) + "**: "
                + Json.translation(q.path("evaluations").get(level).get("text"), language);
    }

    // ---------------------------------------------------------------- questionnaires

    private static ObjectNode translation(String text) {
        ObjectNode t = Json.obj();
        Json.put(t, "translationText", text);
        return t;
    }

    private ObjectNode questionnaireJson(Call c, JsonNode q, String language, boolean withEvaluation) {
        ObjectNode out = Json.obj();
        out.put("id", q.get("id").asLong());
        out.put("codeName", q.get("codeName").asText());
        String title = Json.translation(q.get("title"), language);
        out.put("description", title);
        out.set("translation", translation(title));
        if (q.has("description")) {
            ObjectNode d = out.putObject("questionnaireDescription");
            d.put("defaultText", Json.translation(q.get("description"), "en"));
            d.set("translation", translation(Json.translation(q.get("description"), language)));
        }
        java.util.List<Long> chosen = answers(c, q);
        ArrayNode questions = out.putArray("questions");
        for (JsonNode question : q.path("questions")) {
            ObjectNode qo = questions.addObject();
            qo.put("id", question.get("id").asLong());
            qo.put("defaultText", Json.translation(question.get("text"), "en"));
            qo.set("translation", translation(Json.translation(question.get("text"), language)));
            qo.put("answerType", "SELECT");
            ArrayNode answers = qo.putArray("answers");
            for (JsonNode a : question.path("answers")) {
                ObjectNode ao = answers.addObject();
                ao.put("id", a.get("id").asLong());
                ao.put("defaultText", a.get("text").asText());
                String shown = a.has("translations") ? Json.translation(a.get("translations"), language) : a.get("text").asText();
                ao.set("translation", translation(shown));
                if (chosen.contains(a.get("id").asLong())) {
                    ao.put("selected", true);
                }
            }
        }
        int level = withEvaluation ? level(c, q) : -1;
        if (level >= 0) {
            JsonNode e = q.path("evaluations").get(level);
            ObjectNode eo = out.putObject("latestEvaluation");
            eo.put("id", q.get("id").asLong() * 10 + level);
            eo.put("badgeFileName", e.path("badge").asText());
            eo.set("translation", translation(Json.translation(e.get("text"), language)));
        }
        return out;
    }

    /** GET /publicrest/questionnaire for the codes of this part (QuestionnaireApi hands them on). */
    void questionnaire(Call c) {
        JsonNode q = QuestionnaireApi.questionnaire(seed, c.q("code"));
        if (q == null) {
            c.notFound("QUESTIONNAIRE_NOT_FOUND");
            return;
        }
        c.ok(questionnaireJson(c, q, lang(c), q.path("section").asBoolean()));
    }

    /** POST /publicrest/questionnaire/submit/{id}/{language} for this part's questionnaires (handed on by QuestionnaireApi). */
    void submit(Call c) {
        JsonNode q = QuestionnaireApi.questionnaireById(seed, c.varLong("id"));
        if (q == null) {
            c.notFound("QUESTIONNAIRE_NOT_FOUND");
            return;
        }
        ArrayNode chosen = Json.arr();
        for (JsonNode a : Json.list(c.json())) {
            Long id = Json.id(a, "id");
            if (id != null) {
                chosen.add(id);
            }
        }
        ObjectNode answers = (ObjectNode) mental(c).get("answers");
        JsonNode before = answers.get(q.get("id").asText());
        answers.set(q.get("id").asText(), chosen);
        if (q.path("section").asBoolean() && score(c, q) < 0) {
            // every question of a profile section must be answered
            if (before == null) {
                answers.remove(q.get("id").asText());
            } else {
                answers.set(q.get("id").asText(), before);
            }
            c.badRequest("REQUIRED_QUESTION_UNANSWERED");
            return;
        }
        ObjectNode out = Json.obj();
        out.put("id", store.newId());
        out.set("questionnaire", questionnaireJson(c, q, c.var("language"), true));
        c.ok(out);
    }

    // ---------------------------------------------------------------- profile

    private ObjectNode sectionJson(Call c, JsonNode q, String language) {
        ObjectNode s = Json.obj();
        s.put("id", q.get("id").asLong());
        s.set("questionnaire", questionnaireJson(c, q, language, true));
        s.put("completed", score(c, q) >= 0);
        return s;
    }

    private ObjectNode profile(Call c, String language) {
        ObjectNode m = mental(c);
        ObjectNode out = Json.obj();
        out.put("id", c.userId());
        out.put("tutorialSeen", m.path("tutorialSeen").asBoolean(false));
        out.put("badgesEnabled", true);
        Json.put(out, "language", language);
        ArrayNode sections = out.putArray("sections");
        ArrayNode wall = out.putArray("badgeWall");
        StringBuilder advice = new StringBuilder();
        for (JsonNode q : seed.path("questionnaires")) {
            if (!q.path("section").asBoolean()) {
                continue;
            }
            ObjectNode section = sectionJson(c, q, language);
            sections.add(section);
            if (section.get("completed").asBoolean()) {
                wall.add(section.get("questionnaire"));
                advice.append(advice.length() > 0 ? "\n" : "").append(advice(c, q, language));
            }
        }
        out.put("radarChartGenerating", false);
        Json.put(out, "aiRecommendations", advice.length() > 0 ? advice.toString() : null);
        return out;
    }

    private void radarChart(Call c) {
        StringBuilder url = new StringBuilder();
        for (JsonNode q : seed.path("questionnaires")) {
            int score = q.path("section").asBoolean() ? score(c, q) : -1;
            if (score >= 0) {
                url.append(url.length() == 0 ? "?" : "&").append(q.get("codeName").asText()).append('=')
                        .append(100 * score / Math.max(1, maxScore(q)));
            }
        }
        ObjectNode out = Json.obj();
        out.put("generated", url.length() > 0);
        if (url.length() > 0) {
            out.put("url", "https://" + c.host.replaceAll(":\\d+$", "") + "/publicrest/my/mental/profile/radar/chart/image" + url);
        }
        c.ok(out);
    }

    // ---------------------------------------------------------------- digital resources

    private ObjectNode resourceJson(Call c, JsonNode res, String language) {
        ObjectNode out = Json.obj();
        out.put("id", res.get("id").asLong());
        out.put("type", res.get("type").asText());
        Json.put(out, "extraInfoAndroid", Json.text(res, "extraInfoAndroid"));
        JsonNode tr = pick(res.get("translations"), language);
        if (tr != null) {
            out.put("title", tr.path("title").asText());
            out.put("description", tr.path("description").asText());
            out.set("translation", tr.deepCopy());
        }
        if (res.has("tags")) {
            ArrayNode tags = out.putArray("tags");
            for (String t : Json.strings(res.get("tags"))) {
                tags.addObject().put("tag", t);
            }
        }
        int opened = 0;
        if (c.user != null) {
            for (JsonNode e : mental(c).path("events")) {
                if (e.path("resourceId").asLong() == res.get("id").asLong() && "OPENED".equals(e.path("type").asText())) {
                    opened++;
                }
            }
        }
        out.put("viewCount", opened);
        if (res.has("files")) {
            out.set("files", res.get("files").deepCopy());
        }
        if (res.has("children")) {
            ArrayNode children = out.putArray("children");
            for (JsonNode child : res.get("children")) {
                children.add(resourceJson(c, child, language));
            }
        }
        return out;
    }

    /** The translation object for an app language ("en_GB"): its first two letters, then English. */
    private static JsonNode pick(JsonNode map, String language) {
        if (map == null || !map.isObject()) {
            return null;
        }
        String shortLang = language == null || language.length() < 2 ? "en" : language.substring(0, 2);
        return map.has(shortLang) ? map.get(shortLang) : map.get("en");
    }

    private ObjectNode tagged(Call c, String tag, String language) {
        ObjectNode out = Json.obj();
        ArrayNode children = out.putArray("children");
        for (JsonNode res : seed.path("digitalResources")) {
            if (Json.strings(res.get("tags")).contains(tag)) {
                children.add(resourceJson(c, res, language));
            }
        }
        return out;
    }

    private JsonNode resource(long id, JsonNode list) {
        for (JsonNode res : list) {
            if (res.get("id").asLong() == id) {
                return res;
            }
            JsonNode inner = resource(id, res.path("children"));
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private void resourceEvent(Call c) {
        JsonNode b = c.json();
        Long id = Json.idOf(b, "digitalResource");
        String type = Json.text(b, "eventType");
        if (id == null || resource(id, seed.path("digitalResources")) == null || type == null) {
            c.notFound("RESOURCE_NOT_FOUND");
            return;
        }
        ObjectNode stored = withArray(mental(c), "events").addObject();
        stored.put("resourceId", id);
        stored.put("type", type);
        stored.put("at", Json.now());
        ObjectNode out = Json.obj();
        out.put("id", store.newId());
        out.putObject("digitalResource").put("id", id);
        out.put("eventType", type);
        c.ok(out);
    }

    // ---------------------------------------------------------------- chats and employer

    /** A user summary with the display name the app shows (firstname lastname). */
    private ObjectNode named(long userId) {
        ObjectNode u = store.userSummary(userId);
        u.put("name", (u.path("firstname").asText("") + " " + u.path("lastname").asText("")).trim());
        return u;
    }

    /**
     * A text post by author in the chat between the session user and other (made when missing),
     * as ChatPost with its chat (id, the other party as privateChatFriend).
     */
    private ObjectNode postTo(Call c, long other, long author, String content) {
        ObjectNode chat = store.chatBetween(c.userId(), other);
        if (chat == null) {
            chat = store.newChat(store.newId(), c.userId(), other);
        }
        ObjectNode post = null;
        if (content != null) {
            post = store.addPost(chat, store.newId(), author, content, java.time.Instant.now());
            ((ObjectNode) chat.path("private").path("lastSeen")).put(String.valueOf(author), post.get("id").asLong());
        } else {
            // no new post: the chat's last one
            for (ObjectNode p : store.posts) {
                if (p.path("private").path("chatId").asLong() == chat.get("id").asLong()
                        && (post == null || p.get("id").asLong() > post.get("id").asLong())) {
                    post = p;
                }
            }
            author = post.path("private").path("userId").asLong();
        }
        ObjectNode out = Json.pub(post);
        ObjectNode chatOut = out.putObject("chat");
        chatOut.put("id", chat.get("id").asLong());
        chatOut.put("disabled", chat.path("disabled").asBoolean(false));
        chatOut.set("privateChatFriend", named(other));
        ObjectNode user = out.putObject("user");
        user.put("id", author);
        Json.put(user, "firstname", Json.text(store.user(author), "firstname"));
        Json.put(user, "lastname", Json.text(store.user(author), "lastname"));
        return out;
    }

    /** The bot's greeting post in its chat with the session user (the bot greets once, when the chat begins); activeAiSessionId. */
    private void startBot(Call c, long bot) {
        ObjectNode post = postTo(c, bot, bot, store.chatBetween(c.userId(), bot) == null
                ? seed.path("aiCounsellorGreeting").asText() : null);
        ObjectNode chat = store.chatBetween(c.userId(), bot);
        long session = Json.priv(chat).path("aiSessionId").asLong(0);
        if (session == 0) {
            session = store.newId();
            Json.priv(chat).put("aiSessionId", session);
        }
        ((ObjectNode) post.get("chat")).put("activeAiSessionId", session);
        c.ok(post);
    }

    /** A COMPLETED booking of the consultant's service, now, holding the word-cloud answers the user sent. */
    private void outOfHoursBooking(Call c) {
        JsonNode cloud = QuestionnaireApi.questionnaire(seed, "WORD-CLOUD");
        StringBuilder problems = new StringBuilder();
        for (JsonNode a : cloud.path("questions").path(0).path("answers")) {
            if (answers(c, cloud).contains(a.get("id").asLong())) {
                problems.append(problems.length() > 0 ? ", " : "").append(a.path("text").asText());
            }
        }
        String now = Json.now();
        ObjectNode b = Json.obj().put("id", store.newId()).put("status", "COMPLETED").put("created", now).put("modified", now)
                .put("bookingStart", now).put("scheduledStart", now).put("scheduledEnd", now)
                .put("comment", problems.toString()).put("communicationType", "CHAT").put("origin", "ANDROID");
        b.putObject("private").put("userId", c.userId())
                .put("serviceId", store.serviceByUser(seed.path("consultantUserId").asLong()).get("id").asLong());
        store.bookings.put(b.get("id").asLong(), b);
        c.ok(bookings.bookingJson(b, c.userId()));
    }

    private boolean employerOffersAddOn(Call c) {
        Long employer = Json.idOf(c.user, "parentBusinessUser");
        if (employer == null) {
            return false;
        }
        for (Iterator<JsonNode> it = seed.path("meditationAddOnEmployerIds").elements(); it.hasNext(); ) {
            if (it.next().asLong() == employer) {
                return true;
            }
        }
        return false;
    }
}
