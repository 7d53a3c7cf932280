/*
 * Adds a textual amount to the name, enabled flag and type inherited from DrugIngredient.
 */
package ee.valmero.model;

/**
 * A drug (a product of an active ingredient, with its amount) that can be asked for in a
 * prescription request.
 */
public class Drug extends DrugIngredient {
    private static final long serialVersionUID = 20190522L;

    /**
     * Kept as text, so no unit handling or arithmetic applies to it here.
     */
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
