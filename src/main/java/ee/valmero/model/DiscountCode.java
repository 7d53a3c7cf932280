/*
 * Carries the code the user enters and the credited amount; the amount stays null until something
 * sets it.
 */
package ee.valmero.model;

/**
 * A discount code the user activates; the answer carries the credited amount.
 */
public class DiscountCode extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String code;
    /**
     * A boxed Double, so unboxing an unset amount throws NullPointerException.
     */
    private Double amount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
