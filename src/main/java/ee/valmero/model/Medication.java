/*
 * Holds one search result's name, amount, ingredient, picture, quantity and two prices, each
 * stored as given.
 */
package ee.valmero.model;

/**
 * A medication found in the pharmacy search.
 */
public class Medication extends BaseEntity {
    private static final long serialVersionUID = 20190522L;

    private String name;
    private String amount;
    /**
     * A plain string, not a DrugIngredient, so it has no link to those objects.
     */
    private String ingredient;
    private String picture;
    /**
     * Boxed, so null means not given rather than zero.
     */
    private Integer quantity;
    /**
     * The two prices are independent boxed values. Nothing here keeps discountedPrice at or below
     * price, and either one may be null.
     */
    private Double price;
    private Double discountedPrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(Double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }
}
