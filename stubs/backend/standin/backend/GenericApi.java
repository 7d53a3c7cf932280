// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: app version and language ratings
// (GenericService, LanguageService).
package standin.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Language ratings come out most used first; an increment counts one use. */
final class GenericApi {

    private final Store store;

    GenericApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.get("/publicrest/version/android", c -> c.ok(store.appVersion));
        r.get("/publicrest/language-rating", c -> {
            List<ObjectNode> sorted = new ArrayList<>(store.languageRatings);
            sorted.sort(Comparator.comparingLong((ObjectNode l) -> -l.path("usage").asLong()));
            ArrayNode out = Json.arr();
            for (ObjectNode l : sorted) {
                out.add(rating(l));
            }
            c.ok(out);
        });
        r.post("/publicrest/language-rating/{code}/increment", c -> {
            for (ObjectNode l : store.languageRatings) {
                if (l.path("languageCode").asText().equalsIgnoreCase(c.var("code"))) {
                    l.put("usage", l.path("usage").asLong() + 1);
                    c.ok(rating(l));
                    return;
                }
            }
            c.notFound("LANGUAGE_NOT_FOUND");
        });
    }

    private static ObjectNode rating(ObjectNode l) {
        ObjectNode out = l.deepCopy();
        out.remove("usage");
        return out;
    }
}
