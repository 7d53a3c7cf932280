/*
 * Declares no fields beyond BaseEntity and fixes only its serial version.
 */
package ee.valmero.model;

/**
 * A Stripe payment intent for a booking or an instant request.
 */
public class StripePayment extends BaseEntity {
    private static final long serialVersionUID = 20190311L;
}
