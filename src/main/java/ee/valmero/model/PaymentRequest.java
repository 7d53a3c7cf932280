/*
 * Pairs a Bank enum value with an HTML form kept as one string.
 */
package ee.valmero.model;

import ee.valmero.model.enums.Bank;

/**
 * A payment method or bank payment link offered for a booking: the bank and the HTML form that,
 * submitted by its sendBtn, takes the user to the bank.
 */
public class PaymentRequest extends BaseEntity {
    private static final long serialVersionUID = 20190311L;

    private Bank bank;
    /**
     * Raw markup held verbatim; this class neither builds nor parses it.
     */
    private String form;

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }
}
