// Stand-in for the app's backend (the REST server of www*.healthportal.example and the REST calls of
// signal-api*.videocall.example), used by the tests and the start command. Not part of the app.
//
// A small working replacement of the server the app's controllers call: HTTPS on 127.0.0.1:443
// (the tests' hosts file points the app's host names there), data in memory, every answer computed
// from what the app sent before (a user who signed up can log in, a booking made shows in the list,
// a chat post sent comes back in the chat). Seed data: seed.json beside this file (class path
// standin/backend/seed.json).
//
// Sessions: the login answers (e-mail 200, Mobile-ID check 200, Smart-ID check 200) set
// "Set-Cookie: JSESSIONID=<random>; Path=/"; later requests find their user by the JSESSIONID in the
// Cookie header (the app replays the cookie text as it stored it, pieces in any order).
// /rest/** and /insurance/api/v1/** answer 401 without a known session; /publicrest/** needs none.
// An unknown method + path answers 404 and prints one line to System.err.
//
// Endpoints served (main hosts www[-stage|-test].healthportal.example unless noted):
//  Start, profile, consents (AuthApi, UserApi, GenericApi)
//   GET    /publicrest/version/android?origin            AppVersionData (seed appVersion)
//   GET    /rest/session/updated                         UserSession of the cookie's user
//   GET    /rest/user/consent/general/check              LegalDocumentCheck (accepted vs latest)
//   POST   /rest/user/consent/general/accept             200; the latest versions become accepted
//   GET    /rest/user/consent/general                    UserGeneralConsent
//   GET    /rest/chat/withUser/{userId}                  Chat with that user (made when missing)
//   POST   /rest/user/updateUser                         User; saves names, e-mail, phone, language
//   GET    /rest/user/email/available?email              200 free (or own) / 409 taken
//   GET    /rest/user/getChatNotificationStatus?userId   ChatNotificationStatus
//   POST   /rest/user/device/android/update              UserAppDevice; the token kept per device id
//   POST   /rest/user/password/change                    200 / 400 wrong current password or mismatch
//   DELETE /rest/user/delete/account                     200; the user and their sessions are gone
//   POST   /rest/user/applyDiscount                      DiscountCode (seed accountDiscountCodes, once) / 400
//   POST   /rest/user/requestVerificationCode?userId     200; a phone code (read by twoFaCode)
//   POST   /rest/user/validateVerificationCode?userId&verificationCode   200 phone verified / 400
//   POST   /rest/user/enable2FaAuthentication, enableChatNotification    200; the user's flag set
//   POST   /rest/user/generateTotpSecretKey?generateSecret   {qrCodeUrl} with a new secret / TOTP off
//   POST   /rest/user/enableTotpAuthentication?...&verificationCode    200 / 403 code not of the secret
//   POST   /rest/business/worker/accept/recent           BusinessUserWorker; employer becomes parent
//   POST   /rest/business/worker/decline/recent          the declined invitation
//  Login, sign-up, recovery (AuthApi)
//   POST   /publicrest/auth/login                        200 UserSession+cookie / 401 / 403 text codes
//                                                        (TOTP_*, 2FA_* as EmailLoginFragment reads them)
//   DELETE /publicrest/auth/login[/app/{deviceId}]       200; ends the session
//   POST   /publicrest/signup                            200 / 400 / 409; new user, signupCompleted=false
//   GET    /publicrest/signup/email/available?login      200 free / 409 taken
//   POST   /publicrest/auth/login/recover?email          200 known e-mail (recorded) / 404
//   POST   /publicrest/auth/mobileid/v2/start            SkAuth{challenge, sessionId}
//   POST   /publicrest/auth/mobileid/v2/check            204 pending (first polls), then 200 / 401 / 404
//   POST   /publicrest/auth/smartid/start                SkSmartIdAuth{verificationCode, sessionId, personalCode}
//   POST   /publicrest/auth/smartid/check                as the Mobile-ID check
//   GET    /publicrest/system/health/status/sk           SystemHealthStatus (seed skStatus)
//  Services dashboard and provider search (BusinessApi, GenericApi)
//   GET    /publicrest/business/service/ondemand/settings              List<BusinessOnDemandSettings>
//   GET    /rest/business/service/ondemand/settings/with/wallet        {settings, wallet}
//   GET    /rest/wallet                                                Wallet of the user
//   GET    /rest/wallet/for/{personalCode}                             List<BusinessClientWallet>
//   GET    /publicrest/business/service/fields/health?...&language     List<BusinessField>, translated
//   GET    /publicrest/business/tag/translations?language              List<TagTranslation>
//   GET    /publicrest/business/therapy/translations?language          List<TherapyTranslation>
//   GET    /publicrest/language-rating                                 List<LanguageRating>, most used first
//   POST   /publicrest/language-rating/{code}/increment                LanguageRating
//   GET    /rest/business/service?subcategory&furtherSubcategory&name&languages&tags&location&therapies
//                                                                      List<BusinessService>
//   GET    /rest/business/service/history                              services the user booked before
//   GET    /rest/business/service/{id}, /rest/business/service/byUser/{userId}   BusinessService
//  Scheduled booking (BookingApi)
//   GET    /rest/booking/{serviceId}/times/starting/{yyyyMMdd}/ending/{yyyyMMdd}
//                                                        TimeSchedule: working hours minus held times
//   POST   /rest/booking                                 Booking, status BOOKED / 409 time not free
//   GET    /rest/booking/active/all?asBusiness&context   BOOKED, PAYED, CONFIRMED bookings not yet ended
//   GET    /rest/booking?status&start&pageSize&orderBy&startDate&endDate&name   (FINISHED = history)
//   GET    /rest/booking/{id}/details                    Booking
//   POST   /rest/booking/decline                         Booking, DECLINED (the patient's cancel too)
//   POST   /rest/booking/confirm                         Booking, CONFIRMED (provider)
//   POST   /publicrest/booking/request                   BookingRequest (time request, recorded)
//  Employer search, worker check, join requests, wallet packages: see EmployerApi
//  Chat (ChatApi)
//   GET    /rest/chat/recentWithNoChatsAppended?nameFilter&startPostId&endPostId   List<Chat>
//   GET    /rest/chat/post/byChat/{chatId}?lastKnownId&startPostId&endPostId       page, newest first
//   GET    /rest/chat/post/byChat/{chatId}/new?lastKnownId&lastModified            new posts, oldest first
//   GET    /rest/chat/post/byUser/{friendUserId}/new                               posts, oldest first
//   GET    /rest/chat/post/byChat/{chatId}/newWithEvents?lastModified&initialCall  ChatUpdates
//   POST   /rest/chat/post/update/forUser/{userId}       ChatPost (text post to that user)
//   POST   /rest/chat/last/post/seen                     200; the other party gets LAST_POST_SEEN_CHANGED
//   POST   /rest/chat/event/                             ChatEvent (typing), passed on to the other party
//  Signal REST host signal-api[-stage|-test].videocall.example (SignalRestApi; told apart by Host)
//   GET    /rest/user/{endpoint}/presence?contactIds     List<ContactPresence>
//   POST   /rest/user/{endpoint}/status/available        200 (the PongWorker's ping)
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server and the tests' handle on it: start() (one server per JVM), reset(), and a few
 * helpers for what the other party of a test does (the 2FA code "sent" by e-mail, the TOTP code
 * of an authenticator, a provider's reply in a chat, a provider confirming a booking, ...).
 */
public final class BackendStandIn {

    static final String HOST = "127.0.0.1";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /**
     * A Runnable that stops the running server, kept in the system properties so that a copy of
     * this class in another Robolectric sandbox class loader can free the port first.
     */
    private static final String STOP_KEY = "standin.backend.stop";

    private static BackendStandIn running;

    private final Store store = new Store();
    private final Router router = new Router();
    private final ChatApi chatApi = new ChatApi(store);
    private final BookingApi bookingApi = new BookingApi(store);
    private final SignalRestApi signalRestApi = new SignalRestApi(store);
    private final ProviderApi providerApi = new ProviderApi(store);
    private final ChatUploadApi chatUploadApi = new ChatUploadApi(store, chatApi);
    private final MentalHealthApi mentalHealthApi = new MentalHealthApi(store);
    private final QuestionnaireApi questionnaireApi = new QuestionnaireApi(store, mentalHealthApi);
    private HttpsServer server;
    private ExecutorService pool;

    private BackendStandIn() {
        new AuthApi(store).register(router);
        new UserApi(store).register(router);
        new GenericApi(store).register(router);
        new BusinessApi(store).register(router);
        new EmployerApi(store).register(router);
        new BookingStepsApi(store, providerApi).register(router);
        new VideoApi(store).register(router);
        bookingApi.register(router);
        new InterviewApi(store).register(router);
        chatApi.register(router);
        chatUploadApi.register(router);
        chatUploadApi.reset();
        questionnaireApi.register(router);
        questionnaireApi.reset();
        signalRestApi.register(router);
        providerApi.register(router);
        new PharmacyApi(store).register(router);
        new PrescriptionApi(store).register(router);
        new SymptomCheckerApi(store).register(router);
        mentalHealthApi.register(router);
        new InsuranceApi(store).register(router);
        new CallApi(store).register(router);
    }

    /** Starts the server unless it runs already; returns the running instance. */
    public static synchronized BackendStandIn start() {
        if (running != null) {
            return running;
        }
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        BackendStandIn standIn = new BackendStandIn();
        try {
            standIn.listen();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: cannot listen on " + HOST + ":" + port(), e);
        }
        running = standIn;
        Runnable stopper = BackendStandIn::stop;
        System.getProperties().put(STOP_KEY, stopper);
        return standIn;
    }

    /** Stops the server (if running); the next start() begins from the seed again. */
    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        running.server.stop(0);
        running.pool.shutdownNow();
        running = null;
        System.getProperties().remove(STOP_KEY);
    }

    /** Back to the seed state: seeded data only, no sessions, no request log. */
    public void reset() {
        synchronized (store) {
            store.reset();
            providerApi.reset();
            chatUploadApi.dropUploads = false;
            chatUploadApi.reset();
            questionnaireApi.reset();
        }
    }

    private static int port() {
        return Integer.getInteger("standin.backend.port", 443);
    }

    private void listen() throws Exception {
        String keyStorePath = System.getProperty("standin.keyStore", "src/test/tls/server.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // "TLS", never a provider by name: under Robolectric Conscrypt comes first.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port()), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            URI uri = exchange.getRequestURI();
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Host"),
                    uri.getRawPath(), uri.getRawQuery(), body, exchange.getRequestHeaders().getFirst("Cookie"));
            boolean signalHost = call.host.startsWith("signal-api");
            synchronized (store) {
                store.requestLog.add(call.method + " " + (signalHost ? "signal:" : "") + call.path);
                dispatch(call, signalHost);
            }
            if (call.status >= 0) {
                respond(exchange, call); // else: the connection closes without an answer
            }
        } catch (Throwable t) {
            System.err.println("backend stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed: " + t);
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were sent already
            }
        } finally {
            exchange.close();
        }
    }

    private void dispatch(Call call, boolean signalHost) {
        String sid = Store.sessionIdFrom(call.cookieHeader);
        Long userId = sid == null ? null : store.sessions.get(sid);
        if (userId != null && store.user(userId) != null) {
            call.user = store.user(userId);
            call.sessionId = sid;
        }
        Router.Handler handler = router.find(call, signalHost);
        if (handler == null) {
            System.err.println("backend stand-in: no endpoint for " + call.method + " " + call.path
                    + (signalHost ? " (signal host " + call.host + ")" : ""));
            call.notFound("NO_ENDPOINT");
            return;
        }
        boolean sessionNeeded = !signalHost && (call.path.startsWith("/rest/") || call.path.startsWith("/insurance/api/v1/"));
        if (sessionNeeded && call.user == null) {
            call.text(401, "UNAUTHORIZED");
            return;
        }
        handler.handle(call);
    }

    private static void respond(HttpExchange exchange, Call call) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (call.contentType != null) {
            headers.set("Content-Type", call.contentType);
        }
        if (call.setCookie != null) {
            headers.add("Set-Cookie", call.setCookie);
        }
        if (call.out == null || call.out.length == 0 || call.status == 204) {
            exchange.sendResponseHeaders(call.status, -1);
            return;
        }
        exchange.sendResponseHeaders(call.status, call.out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(call.out);
        }
    }

    // ---------------------------------------------------------------- test side

    /** The e-mail 2FA code last "sent" to the user (after a 2FA_VERIFICATION_CODE_REQUIRED), or null. */
    public String twoFaCode(String email) {
        synchronized (store) {
            ObjectNode u = store.userByEmail(email);
            ObjectNode code = u == null ? null : store.twoFaCodes.get(u.get("id").asLong());
            return code == null ? null : code.get("code").asText();
        }
    }

    /** The code the user's authenticator app shows now (users with totpAuthEnabled). */
    public int totpCode(String email) {
        synchronized (store) {
            ObjectNode u = store.userByEmail(email);
            if (u == null || !u.path("private").has("totpSecret")) {
                throw new IllegalArgumentException("no TOTP secret for " + email);
            }
            return AuthApi.totpNow(u.path("private").path("totpSecret").asText());
        }
    }

    /** E-mail addresses a password recovery was asked for, in order. */
    public List<String> recoveryEmails() {
        synchronized (store) {
            return new ArrayList<>(store.recoveryEmails);
        }
    }

    /** The user as the app sees it (null when unknown). */
    public ObjectNode user(long id) {
        synchronized (store) {
            ObjectNode u = store.user(id);
            return u == null ? null : store.userJson(u);
        }
    }

    public ObjectNode userByEmail(String email) {
        synchronized (store) {
            ObjectNode u = store.userByEmail(email);
            return u == null ? null : store.userJson(u);
        }
    }

    /** {deviceId: fcmToken} that the user's app registered (empty when none). */
    public JsonNode androidDevices(String email) {
        synchronized (store) {
            return Json.priv(store.userByEmail(email)).path("androidDevices").deepCopy();
        }
    }

    /** All bookings, as the app's model reads them, in creation order. */
    public List<ObjectNode> bookings() {
        synchronized (store) {
            List<ObjectNode> out = new ArrayList<>();
            for (ObjectNode b : store.bookings.values()) {
                out.add(bookingApi.bookingJson(b, null));
            }
            return out;
        }
    }

    /** The other party writes in a chat: a text post from one user to another (chat made when missing). */
    public ObjectNode postChatMessage(long fromUserId, long toUserId, String text) {
        synchronized (store) {
            return chatApi.post(fromUserId, toUserId, text);
        }
    }

    /** The other party's app sends a chat event (TYPING_START, TYPING_END) in that chat. */
    public void chatEvent(long fromUserId, long chatId, String type) {
        synchronized (store) {
            chatApi.event(fromUserId, chatId, type);
        }
    }

    /** The events sent in a chat (typing, last post seen), in order, as the app reads them. */
    public List<ObjectNode> chatEvents(long chatId) {
        synchronized (store) {
            return chatApi.events(chatId);
        }
    }

    /** While set, chat uploads lose their connection before an answer (ChatUploadApi). */
    public void dropUploads(boolean drop) {
        chatUploadApi.dropUploads = drop;
    }

    /** What GET /publicrest/version/android answers from now on. */
    public void setAppVersion(String currentVersion, String minimumSupportedVersion) {
        synchronized (store) {
            store.appVersion.put("currentVersion", currentVersion);
            store.appVersion.put("minimumSupportedVersion", minimumSupportedVersion);
        }
    }

    /** What the SK status answers: Mobile-ID down (flag1), Smart-ID down (flag2), a link. */
    public void setSkStatus(boolean mobileIdDown, boolean smartIdDown, String link) {
        synchronized (store) {
            store.skStatus.put("flag1", mobileIdDown);
            store.skStatus.put("flag2", smartIdDown);
            if (link == null) {
                store.skStatus.remove("link");
            } else {
                store.skStatus.put("link", link);
            }
        }
    }

    /** The opening hours (UTC) of the on-demand service with that furtherSubcategory from now on, as its admin sets them. */
    public void setOnDemandHours(String furtherSubcategory, int start, int end, int weekendStart, int weekendEnd, boolean workingDaysOnly) {
        synchronized (store) {
            for (int i = 0; i < store.onDemandSettings.size(); i++) {
                // a changed copy: the listed object is the seed's own, kept for the next reset
                ObjectNode s = store.onDemandSettings.get(i).deepCopy();
                if (furtherSubcategory.equals(Json.text(s, "furtherSubcategory"))) {
                    store.onDemandSettings.set(i, s.put("startTimeInHours", start).put("endTimeInHours", end)
                            .put("weekendStartTimeInHours", weekendStart).put("weekendEndTimeInHours", weekendEnd)
                            .put("workingDaysOnly", workingDaysOnly));
                }
            }
        }
    }

    /** How long an instant request waits for a provider from now on (240 s until the next reset), as its admin sets it. */
    public void setAcceptWindowSeconds(long seconds) {
        synchronized (store) {
            providerApi.acceptWindowSeconds = seconds;
        }
    }

    /** "METHOD /path" of the requests since the last reset ("signal:" before signal host paths). */
    public List<String> requests() {
        synchronized (store) {
            return new ArrayList<>(store.requestLog);
        }
    }
}
