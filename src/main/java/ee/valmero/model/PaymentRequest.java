package ee.valmero.model;

/**
 * A payment method or bank payment link offered for a booking.
 */
public class PaymentRequest extends BaseEntity {
    private static final long serialVersionUID = 20190311L;
}
