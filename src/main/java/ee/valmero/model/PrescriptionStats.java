/*
 * Records a statistics entry that names an origin string and the ids of a drug and a drug
 * ingredient.
 */
package ee.valmero.model;

public class PrescriptionStats extends BaseEntity {
    private String origin;
    /**
     * Boxed ids, so either may be null.
     */
    private Long drugIngredientId;
    private Long drugId;

    public Long getDrugIngredientId() {
        return drugIngredientId;
    }

    public void setDrugIngredientId(Long drugIngredientId) {
        this.drugIngredientId = drugIngredientId;
    }

    public Long getDrugId() {
        return drugId;
    }

    public void setDrugId(Long drugId) {
        this.drugId = drugId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
