// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the services dashboard and the provider search
// (BusinessService, TagService, TherapyService, the wallet calls of BookingService).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Categories, tags and therapies carry translations per language in the seed; the answer holds
 * the one for the requested language (see Json.translation). The provider search filters the
 * seeded services by the query the app sends (subcategory, furtherSubcategory, name, languages as
 * three-letter codes, tags, therapies, location; any of several values matches).
 */
final class BusinessApi {

    private final Store store;

    BusinessApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/publicrest/business/service/fields/health", this::categories);
        r.get("/publicrest/business/service/ondemand/settings", c -> c.ok(settings()));
        r.get("/rest/business/service/ondemand/settings/with/wallet", c -> {
            ObjectNode out = Json.obj();
            out.set("settings", settings());
            out.set("wallet", wallet(c.user));
            c.ok(out);
        });
        r.get("/rest/wallet", c -> c.ok(wallet(c.user)));
        r.get("/rest/wallet/for/{personalCode}", c -> {
            JsonNode list = Json.priv(c.user).path("thirdPersonWallets").get(c.var("personalCode"));
            c.ok(list != null && list.isArray() ? list : Json.arr());
        });
        r.get("/rest/business/service", this::findServiceProviders);
        r.get("/rest/business/service/history", this::usedServices);
        r.get("/rest/business/service/{id}", c -> {
            ObjectNode svc = c.varLong("id") == null ? null : store.service(c.varLong("id"));
            if (svc == null) {
                c.notFound("SERVICE_NOT_FOUND");
            } else {
                c.ok(store.serviceJson(svc));
            }
        });
        r.get("/rest/business/service/byUser/{userId}", c -> {
            ObjectNode svc = c.varLong("userId") == null ? null : store.serviceByUser(c.varLong("userId"));
            if (svc == null) {
                c.notFound("SERVICE_NOT_FOUND");
            } else {
                c.ok(store.serviceJson(svc));
            }
        });
        r.get("/publicrest/business/tag/translations", c -> c.ok(translations(store.tags, "tag", c.q("language"))));
        r.get("/publicrest/business/therapy/translations", c -> c.ok(translations(store.therapies, "therapy", c.q("language"))));
    }

    private void categories(Call c) {
        boolean further = c.qBool("includeFurtherSubcategory", true);
        boolean description = c.qBool("includeDescription", true);
        boolean icon = c.qBool("includeIcon", true);
        String language = c.q("language");
        ArrayNode out = Json.arr();
        for (ObjectNode f : store.categories) {
            if (!further && f.hasNonNull("furtherSubcategory")) {
                continue;
            }
            ObjectNode o = out.addObject();
            o.put("id", f.get("id").asLong());
            for (String k : new String[]{"category", "subcategory", "furtherSubcategory"}) {
                Json.put(o, k, Json.text(f, k));
            }
            Json.put(o, "translation", Json.translation(f.get("translations"), language));
            if (description) {
                Json.put(o, "descriptionTranslation", Json.translation(f.get("descriptionTranslations"), language));
            }
            if (icon) {
                Json.put(o, "iconFileName", Json.text(f, "iconFileName"));
            }
            o.put("groupByParent", f.path("groupByParent").asBoolean(false));
        }
        c.ok(out);
    }

    private ArrayNode settings() {
        ArrayNode out = Json.arr();
        for (ObjectNode s : store.onDemandSettings) {
            out.add(Json.pub(s));
        }
        return out;
    }

    /** Wallet {businessWallet, alternatives}: the user's seeded wallet, or an empty one. */
    private static JsonNode wallet(ObjectNode user) {
        JsonNode w = Json.priv(user).get("wallet");
        return w != null && w.isObject() ? w : Json.obj();
    }

    private void findServiceProviders(Call c) {
        String subcategory = c.q("subcategory");
        String furtherSubcategory = c.q("furtherSubcategory");
        String name = lower(c.q("name"));
        String location = lower(c.q("location"));
        Set<String> languages = csv(c.q("languages"));
        Set<String> tagNames = csv(c.q("tags"));
        Set<String> therapyNames = csv(c.q("therapies"));
        ArrayNode out = Json.arr();
        for (ObjectNode svc : store.services.values()) {
            if (!"ACTIVE".equals(svc.path("status").asText("ACTIVE"))) {
                continue;
            }
            if (subcategory != null && !subcategory.equals(Json.text(svc, "subcategory"))) {
                continue;
            }
            if (furtherSubcategory != null && !furtherSubcategory.equals(Json.text(svc, "furtherSubcategory"))) {
                continue;
            }
            if (name != null) {
                ObjectNode provider = store.user(svc.path("userId").asLong());
                String haystack = (svc.path("title").asText("") + " "
                        + (provider == null ? "" : provider.path("firstname").asText("") + " " + provider.path("lastname").asText("")))
                        .toLowerCase(Locale.ROOT);
                if (!haystack.contains(name)) {
                    continue;
                }
            }
            if (location != null && !svc.path("location").asText("").toLowerCase(Locale.ROOT).contains(location)) {
                continue;
            }
            if (!languages.isEmpty() && !anyOf(languages, csv(svc.path("languagesSummary").asText("").replace('\u00b7', ',')))) {
                continue;
            }
            if (!tagNames.isEmpty() && !anyOf(tagNames, upper(Json.strings(svc.get("tagNames"))))) {
                continue;
            }
            if (!therapyNames.isEmpty() && !anyOf(therapyNames, upper(Json.strings(svc.get("therapyNames"))))) {
                continue;
            }
            out.add(store.serviceJson(svc));
        }
        c.ok(out);
    }

    /** Services the user has booked before, most recent booking first. */
    private void usedServices(Call c) {
        List<ObjectNode> bookings = new ArrayList<>(store.bookings.values());
        java.util.Collections.reverse(bookings);
        Set<Long> seen = new LinkedHashSet<>();
        for (ObjectNode b : bookings) {
            if (b.path("private").path("userId").asLong() == c.userId()) {
                seen.add(b.path("private").path("serviceId").asLong());
            }
        }
        ArrayNode out = Json.arr();
        for (long id : seen) {
            ObjectNode svc = store.service(id);
            if (svc != null) {
                out.add(store.serviceJson(svc));
            }
        }
        c.ok(out);
    }

    /** TagTranslation / TherapyTranslation list for a language. */
    private static ArrayNode translations(List<ObjectNode> items, String refName, String language) {
        ArrayNode out = Json.arr();
        for (ObjectNode t : items) {
            ObjectNode o = out.addObject();
            o.put("id", t.get("id").asLong());
            o.set(refName, Store.tagRef(t));
            Json.put(o, "translation", Json.translation(t.get("translations"), language));
            Json.put(o, "description", Json.translation(t.get("descriptions"), language));
        }
        return out;
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String p : s.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim().toUpperCase(Locale.ROOT));
                }
            }
        }
        return out;
    }

    private static Set<String> upper(List<String> list) {
        Set<String> out = new LinkedHashSet<>();
        for (String s : list) {
            out.add(s.toUpperCase(Locale.ROOT));
        }
        return out;
    }

    private static boolean anyOf(Set<String> wanted, Set<String> have) {
        for (String w : wanted) {
            if (have.contains(w)) {
                return true;
            }
        }
        return false;
    }
}
