// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: the later booking steps: the preliminary check
// (ConciergeService), the home-visit address (UserService contact info), paying bookings and instant
// requests (the payment calls of BookingService) and the billing service behind bank links.
//
// Endpoints:
//   GET    /rest/user/contact/info                        UserContactInfo saved before ({} when none)
//   POST   /rest/user/contact/info                        UserContactInfo saved (address, city, country, zipCode)
//   PUT    /rest/booking                                  Booking paid from the wallet: PAYED / 409
//   POST   /rest/booking/check/discount                   BusinessPricing with the discounted price / 404
//   POST   /rest/booking/payWithBank?bank                 List<PaymentRequest> {bank, form}; booking unpaid
//   POST   /rest/booking/instant/request                  BookingInstantRequest paid from the wallet, PENDING
//                                                        (in the providers' queue, ProviderApi)
//   POST   /rest/booking/instant/request/unpaidWithPaymentMethods?bank
//                                                        UnpaidBookingInstantRequest, request PAYING
//   POST   /rest/booking/instant/request/{id}/cancel      BookingInstantRequest, CANCELLED
//   GET    /rest/booking/instant/request/{id}/status      BookingInstantRequest: ACCEPTED with its booking once a
//                                                        provider took it; TIMEOUT, or REPEAT_PENDING when the
//                                                        patient let it be repeated, once its accept window passed
//                                                        (ProviderApi)
//   POST   /rest/booking/instant/request/{id}/refund      BookingInstantRequest TIMEOUT, refund true, the wallet
//                                                        session it was paid with given back / 409
//   GET    /rest/booking/preliminary/check/result?businessServiceId|furtherSubcategory&platform
//                                                        ConciergeResult: redirectRequired for a mental-health
//                                                        provider's service while the concierge (the MENTAL_CHECK
//                                                        on-demand hours, UTC) is closed and the user has no
//                                                        mental-health booking yet
//  Billing service (the bank link's form target; no session):
//   POST   /billing/pay/{paymentId}                       HTML page redirecting to the app's success
//                                                        URL if the payment is paid, else its error URL
//   POST   /billing/pay/{paymentId}/paid                  the bank's side: marks the payment paid
// Seed: seed-booking-steps.json beside this file (discount codes and their percent off).
package standin.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

/**
 * Paying from the wallet spends one session of a business wallet (409 WALLET_EMPTY when none is
 * left): the user's own, or for a booking or request for someone else (careTakenInfo) the first of
 * that person's wallets with sessions left (the user's thirdPersonWallets by personal code). It
 * makes a booking PAYED or an instant request PENDING. A bank payment is unpaid
 * until the bank's side marks it paid; the billing page then redirects to success (booking PAYED,
 * request PENDING), otherwise to the checkout error URL. A known discount code takes its percent
 * off the service's price; an unknown one answers 404 DISCOUNT_CODE_NOT_FOUND.
 */
final class BookingStepsApi {

    private static final String SUCCESS_URL = "https://www.telehealth.example/app/#/booking/checkout/success";
    private static final String ERROR_URL = "https://www.telehealth.example/app/#/booking/checkout/error";

    private final Store store;
    private final BookingApi bookings;
    private final ProviderApi providers;
    private final JsonNode seed = Json.loadSeed("seed-booking-steps.json");

    BookingStepsApi(Store store, ProviderApi providers) {
        this.store = store;
        this.bookings = new BookingApi(store);
        this.providers = providers;
    }

    void register(Router r) {
        r.put("/rest/booking", this::payWithWallet);
        r.post("/rest/booking/check/discount", this::checkDiscount);
        r.post("/rest/booking/payWithBank", this::payWithBank);
        r.post("/rest/booking/instant/request", c -> {
            ObjectNode req = newRequest(c);
            ObjectNode wallet = spendSession(c);
            if (wallet != null) {
                Json.priv(req).set("wallet", wallet); // the wallet itself: a refund gives its session back
                req.put("status", "PENDING");
                c.ok(Json.pub(req));
            }
        });
        r.post("/rest/booking/instant/request/unpaidWithPaymentMethods", c -> {
            ObjectNode req = newRequest(c);
            req.put("status", "PAYING");
            ObjectNode out = Json.obj();
            out.set("bookingInstantRequest", Json.pub(req));
            out.set("paymentMethods", paymentMethods(req, c.q("bank")));
            c.ok(out);
        });
        r.post("/rest/booking/instant/request/{id}/cancel", c -> {
            ObjectNode req = request(c.user, c.varLong("id"));
            if (req == null) {
                c.notFound("REQUEST_NOT_FOUND");
                return;
            }
            req.put("status", "CANCELLED");
            req.put("modified", Json.now());
            c.ok(Json.pub(req));
        });
        r.get("/rest/booking/instant/request/{id}/status", c -> {
            providers.expire();
            ObjectNode req = request(c.user, c.varLong("id"));
            if (req == null) {
                c.notFound("REQUEST_NOT_FOUND");
            } else {
                c.ok(providers.render(req));
            }
        });
        r.post("/rest/booking/instant/request/{id}/refund", c -> {
            providers.expire();
            ObjectNode req = request(c.user, c.varLong("id"));
            if (req == null) {
                c.notFound("REQUEST_NOT_FOUND");
                return;
            }
            if (!"TIMEOUT".equals(req.path("status").asText()) || req.path("refund").asBoolean()) {
                c.text(409, "REQUEST_NOT_REFUNDABLE");
                return;
            }
            JsonNode wallet = Json.priv(req).path("wallet");
            if (wallet.isObject()) {
                ((ObjectNode) wallet).put("sessionsUsed", wallet.path("sessionsUsed").asInt() - 1);
            }
            req.put("refund", true);
            req.put("modified", Json.now());
            c.ok(providers.render(req));
        });
        r.get("/rest/user/contact/info", c -> c.ok(Json.priv(c.user).has("contactInfo")
                ? Json.priv(c.user).get("contactInfo") : Json.obj()));
        r.post("/rest/user/contact/info", c -> {
            ObjectNode info = Json.obj().put("id", c.userId());
            for (String f : new String[]{"address", "city", "country", "zipCode"}) {
                Json.put(info, f, Json.text(c.json(), f));
            }
            Json.priv(c.user).set("contactInfo", info);
            c.ok(info);
        });
        r.get("/rest/booking/preliminary/check/result", this::preliminaryCheck);
        r.post("/billing/pay/{paymentId}", this::billingPage);
        r.post("/billing/pay/{paymentId}/paid", c -> {
            ObjectNode payment = payment(c.varLong("paymentId"));
            if (payment == null) {
                c.notFound("PAYMENT_NOT_FOUND");
                return;
            }
            payment.put("paid", true);
            c.empty(200);
        });
    }

    // ---------------------------------------------------------------- bookings

    /** The caller's own BOOKED booking named by the body's id, or null (answered already). */
    private ObjectNode unpaidBooking(Call c) {
        ObjectNode b = store.bookings.get(Json.id(c.json(), "id"));
        if (b == null || b.path("private").path("userId").asLong() != c.userId()) {
            c.notFound("BOOKING_NOT_FOUND");
            return null;
        }
        if (!"BOOKED".equals(b.path("status").asText())) {
            c.text(409, "BOOKING_NOT_PAYABLE");
            return null;
        }
        // What the steps after the time step added travels with the payment.
        Json.put(b, "comment", Json.text(c.json(), "comment"));
        for (String f : new String[]{"careTakenInfo", "consents"}) {
            if (c.json().path(f).isObject()) {
                b.set(f, c.json().get(f).deepCopy());
            }
        }
        return b;
    }

    private void payWithWallet(Call c) {
        ObjectNode b = unpaidBooking(c);
        ObjectNode wallet = b == null ? null : spendSession(c);
        if (wallet != null) {
            b.set("businessWallet", wallet.deepCopy());
            b.put("status", "PAYED");
            b.put("modified", Json.now());
            c.ok(bookings.bookingJson(b, c.userId()));
        }
    }

    private void payWithBank(Call c) {
        ObjectNode b = unpaidBooking(c);
        if (b != null) {
            c.ok(paymentMethods(b, c.q("bank")));
        }
    }

    private void checkDiscount(Call c) {
        JsonNode body = c.json();
        String code = Json.text(body, "discountCode");
        Long serviceId = Json.idOf(body, "service");
        ObjectNode svc = serviceId == null ? null : store.service(serviceId);
        JsonNode known = null;
        for (JsonNode d : seed.path("discountCodes")) {
            if (d.path("code").asText().equalsIgnoreCase(code == null ? "" : code.trim())) {
                known = d;
            }
        }
        if (known == null || svc == null) {
            c.notFound("DISCOUNT_CODE_NOT_FOUND");
            return;
        }
        ObjectNode pricing = ((ObjectNode) svc.path("pricing")).deepCopy();
        pricing.put("price", pricing.path("price").asInt() * (100 - known.path("percent").asInt()) / 100);
        pricing.put("discountCode", known.path("code").asText());
        Json.put(pricing, "bookingId", Json.id(body, "bookingId"));
        ObjectNode b = Json.id(body, "bookingId") == null ? null : store.bookings.get(Json.id(body, "bookingId"));
        if (b != null && b.path("private").path("userId").asLong() == c.userId()) {
            Json.priv(b).set("discountedPrice", pricing.deepCopy());
        }
        c.ok(pricing);
    }

    // ---------------------------------------------------------------- concierge

    /** A first-time mental-health client is redirected while the concierge is closed; MentalHealthApi's out-of-hours booking ends "first time". */
    private void preliminaryCheck(Call c) {
        Long id = c.qLong("businessServiceId");
        boolean mental = false;
        for (ObjectNode svc : store.services.values()) {
            if ((id != null ? id == svc.get("id").asLong() : Objects.equals(c.q("furtherSubcategory"), Json.text(svc, "furtherSubcategory")))
                    && svc.path("mentalHealthServiceProvider").asBoolean()) {
                mental = true;
            }
        }
        for (ObjectNode b : store.bookings.values()) {
            ObjectNode svc = store.service(b.path("private").path("serviceId").asLong());
            if (b.path("private").path("userId").asLong() == c.userId() && svc != null && svc.path("mentalHealthServiceProvider").asBoolean()) {
                mental = false;
            }
        }
        ObjectNode concierge = null;
        for (ObjectNode s : store.onDemandSettings) {
            if ("MENTAL_CHECK".equals(Json.text(s, "furtherSubcategory"))) {
                concierge = s;
            }
        }
        ObjectNode out = Json.obj().put("redirectRequired", mental && concierge != null && !openNow(concierge));
        out.set("preliminaryCheckSettings", concierge);
        c.ok(out);
    }

    /** Whether on-demand settings are open now: their hours are UTC, weekend hours when set (as the app reads them). */
    private static boolean openNow(JsonNode s) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        boolean weekend = now.getDayOfWeek().getValue() >= 6;
        if (weekend && s.path("workingDaysOnly").asBoolean()) {
            return false;
        }
        boolean weekendHours = weekend && s.path("weekendStartTimeInHours").asInt() > 0 && s.path("weekendEndTimeInHours").asInt() > 0;
        int start = s.path(weekendHours ? "weekendStartTimeInHours" : "startTimeInHours").asInt();
        int end = s.path(weekendHours ? "weekendEndTimeInHours" : "endTimeInHours").asInt();
        int hour = now.getHour();
        return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
    }

    // ---------------------------------------------------------------- instant requests

    private ObjectNode newRequest(Call c) {
        ObjectNode req = ((ObjectNode) c.json()).deepCopy();
        req.put("id", store.newId());
        req.put("created", Json.now());
        req.put("modified", req.get("created").asText());
        req.set("user", store.userSummary(c.userId()));
        if (req.path("prescriptionRequest").isObject()) {
            ((ObjectNode) req.get("prescriptionRequest")).put("id", store.newId());
        }
        ArrayNode all = Json.priv(c.user).has("instantRequests")
                ? (ArrayNode) Json.priv(c.user).get("instantRequests") : Json.priv(c.user).putArray("instantRequests");
        all.add(req);
        // the same object waits in the providers' queue once PENDING (paid)
        req.put("userId", c.userId());
        providers.instantRequests.put(req.get("id").asLong(), req);
        return req;
    }

    private static ObjectNode request(ObjectNode user, Long id) {
        for (JsonNode req : Json.priv(user).path("instantRequests")) {
            if (id != null && req.path("id").asLong() == id) {
                return (ObjectNode) req;
            }
        }
        return null;
    }

    /**
     * Spends one session of the wallet the payment is from (see above) and returns it; answers 409
     * and returns null when none is left.
     */
    private static ObjectNode spendSession(Call c) {
        String personalCode = Json.text(c.json().path("careTakenInfo"), "personalCode");
        List<JsonNode> wallets = personalCode == null ? List.of(Json.priv(c.user).path("wallet").path("businessWallet"))
                : Json.list(Json.priv(c.user).path("thirdPersonWallets").get(personalCode));
        for (JsonNode wallet : wallets) {
            int used = wallet.path("sessionsUsed").asInt();
            if (wallet.isObject() && used < wallet.path("sessionLimit").asInt()) {
                ((ObjectNode) wallet).put("sessionsUsed", used + 1);
                return (ObjectNode) wallet;
            }
        }
        c.text(409, "WALLET_EMPTY");
        return null;
    }

    // ---------------------------------------------------------------- billing service

    /** One bank payment for the booking or request, unpaid, and its form to the billing page. */
    private ArrayNode paymentMethods(ObjectNode paid, String bank) {
        long paymentId = store.newId();
        Json.priv(paid).putObject("payment").put("id", paymentId).put("paid", false);
        ArrayNode out = Json.arr();
        out.addObject().put("id", paymentId).put("bank", bank)
                .put("form", "<form method=\"post\" action=\"https://www.healthportal.example/billing/pay/" + paymentId + "\">"
                        + "<button id=\"sendBtn\" type=\"submit\">" + bank + "</button></form>");
        return out;
    }

    /** The booking or instant request holding that payment (its "private" payment member). */
    private ObjectNode paymentOwner(Long paymentId) {
        for (ObjectNode b : store.bookings.values()) {
            if (paymentId != null && b.path("private").path("payment").path("id").asLong() == paymentId) {
                return b;
            }
        }
        for (ObjectNode u : store.users.values()) {
            for (JsonNode req : u.path("private").path("instantRequests")) {
                if (paymentId != null && req.path("private").path("payment").path("id").asLong() == paymentId) {
                    return (ObjectNode) req;
                }
            }
        }
        return null;
    }

    private ObjectNode payment(Long paymentId) {
        ObjectNode owner = paymentOwner(paymentId);
        return owner == null ? null : (ObjectNode) owner.path("private").path("payment");
    }

    private void billingPage(Call c) {
        ObjectNode owner = paymentOwner(c.varLong("paymentId"));
        if (owner == null) {
            c.notFound("PAYMENT_NOT_FOUND");
            return;
        }
        boolean paid = owner.path("private").path("payment").path("paid").asBoolean();
        if (paid) {
            owner.put("status", owner.has("scheduledStart") ? "PAYED" : "PENDING");
            owner.put("modified", Json.now());
        }
        String url = paid ? SUCCESS_URL : ERROR_URL;
        c.status = 200;
        c.out = ("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head></html>")
                .getBytes(StandardCharsets.UTF_8);
        c.contentType = "text/html;charset=UTF-8";
    }
}
