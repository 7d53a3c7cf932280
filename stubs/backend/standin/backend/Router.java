// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the route table.
package standin.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes by HTTP method and path pattern ("/rest/booking/{id}/details"); a pattern may be bound
 * to the signal REST host (signal-api*.videocall.example), the others serve the main hosts. When
 * several patterns fit, the one with the most literal segments wins
 * (/rest/business/service/history before /rest/business/service/{id}).
 */
final class Router {

    interface Handler {
        void handle(Call call);
    }

    private static final class Route {
        final String method;
        final boolean signalHost;
        final String[] parts;
        final Handler handler;
        final int literals;

        Route(String method, boolean signalHost, String pattern, Handler handler) {
            this.method = method;
            this.signalHost = signalHost;
            List<String> p = new ArrayList<>();
            for (String s : pattern.split("/")) {
                if (!s.isEmpty()) {
                    p.add(s);
                }
            }
            this.parts = p.toArray(new String[0]);
            this.handler = handler;
            int n = 0;
            for (String s : parts) {
                if (!isVar(s)) {
                    n++;
                }
            }
            this.literals = n;
        }

        boolean matches(Call call) {
            if (call.segments.size() != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!isVar(parts[i]) && !parts[i].equals(call.segments.get(i))) {
                    return false;
                }
            }
            return true;
        }

        void bind(Call call) {
            for (int i = 0; i < parts.length; i++) {
                if (isVar(parts[i])) {
                    call.vars.put(parts[i].substring(1, parts[i].length() - 1), call.segments.get(i));
                }
            }
        }

        private static boolean isVar(String s) {
            return s.startsWith("{") && s.endsWith("}");
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String pattern, Handler h) {
        routes.add(new Route("GET", false, pattern, h));
    }

    void post(String pattern, Handler h) {
        routes.add(new Route("POST", false, pattern, h));
    }

    void put(String pattern, Handler h) {
        routes.add(new Route("PUT", false, pattern, h));
    }

    void delete(String pattern, Handler h) {
        routes.add(new Route("DELETE", false, pattern, h));
    }

    /** A route of the signal REST host. */
    void signal(String method, String pattern, Handler h) {
        routes.add(new Route(method, true, pattern, h));
    }

    /** The handler for the call (path variables bound), or null. */
    Handler find(Call call, boolean signalHost) {
        Route best = null;
        for (Route r : routes) {
            if (r.signalHost == signalHost && r.method.equals(call.method) && r.matches(call)
                    && (best == null || r.literals > best.literals)) {
                best = r;
            }
        }
        if (best == null) {
            return null;
        }
        best.bind(call);
        return best.handler;
    }
}
