/*
 * Links one prescription to its drug ingredient, with a status and an expiry moment. The class
 * only carries these values and applies no rules to them.
 */
package ee.valmero.model;

import java.util.Date;

/**
 * A prescription of the user, with its active ingredient.
 */
public class UserPrescription extends BaseEntity {
    private static final long serialVersionUID = 20190522L;

    private DrugIngredient drugIngredient;
    private Prescription prescription;
    /**
     * A plain string, so any value from the backend is kept as is. Compare it as text.
     */
    private String status;
    /**
     * java.util.Date is mutable, and the getter returns the stored instance, so a caller that
     * changes it changes this object.
     */
    private Date validUntil;

    public DrugIngredient getDrugIngredient() {
        return drugIngredient;
    }

    public void setDrugIngredient(DrugIngredient drugIngredient) {
        this.drugIngredient = drugIngredient;
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public void setPrescription(Prescription prescription) {
        this.prescription = prescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }
}
