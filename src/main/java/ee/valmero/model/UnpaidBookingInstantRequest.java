/*
 * Pairs a booking instant request with a list of payment requests. The list reference is stored
 * and returned as given, with no copy, and it may be null.
 */
package ee.valmero.model;

import java.util.List;

public class UnpaidBookingInstantRequest {
    private BookingInstantRequest bookingInstantRequest;
    private List<PaymentRequest> paymentMethods;

    public BookingInstantRequest getBookingInstantRequest() {
        return bookingInstantRequest;
    }

    public void setBookingInstantRequest(BookingInstantRequest bookingInstantRequest) {
        this.bookingInstantRequest = bookingInstantRequest;
    }

    public List<PaymentRequest> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentRequest> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}
