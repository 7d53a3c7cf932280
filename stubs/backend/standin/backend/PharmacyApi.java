// Stand-in for the app's backend (the REST server of www*.healthportal.example), used by the tests and
// the start command. Not part of the app. This file: buying a booking's prescription at the partner pharmacy.
//
// Endpoints served:
//   POST   /rest/booking/access/token    BookingAccessToken{redirectUrl} for the caller's own booking with a
//                                        prescription number (the token is kept on the booking) / 404
package standin.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** The partner pharmacy reads the prescription of the booking by a one-off token in its address. */
final class PharmacyApi {

    static final String PHARMACY = "https://pharmacy.example/prescription?token=";

    private final Store store;

    PharmacyApi(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("/rest/booking/access/token", this::accessToken);
    }

    private void accessToken(Call c) {
        Long id = Json.id(c.json(), "id");
        ObjectNode b = id == null ? null : store.bookings.get(id);
        String number = b == null ? null
                : Json.text(b.path("bookingInstantRequest").path("prescriptionRequest"), "prescriptionNumber");
        if (number == null || b.path("private").path("userId").asLong() != c.userId()) {
            c.notFound("BOOKING_NOT_FOUND");
            return;
        }
        String token = Store.randomToken();
        Json.priv(b).put("pharmacyToken", token);
        ObjectNode out = Json.obj();
        out.put("redirectUrl", PHARMACY + token);
        c.ok(out);
    }
}
