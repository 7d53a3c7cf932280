/*
 * Holds an issued prescription as text fields (drug and ingredient names, amount, number, token)
 * and a link back to the request it belongs to. The amount is kept as free text, so no numeric
 * check happens here. Setting the request here does not set this object on the request's own
 * prescription field, so callers keep both sides in step.
 */
package ee.valmero.model;

public class Prescription extends BaseEntity {
    private static final long serialVersionUID = 20200310L;
    private String drugName;
    private String ingredientName;
    private String amount;
    private String prescriptionNumber;
    /**
     * One side of a two-way link with PrescriptionRequest.prescription.
     */
    private PrescriptionRequest prescriptionRequest;
    private String token;

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    public void setIngredientName(String ingredientName) {
        this.ingredientName = ingredientName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrescriptionNumber() {
        return prescriptionNumber;
    }

    public void setPrescriptionNumber(String prescriptionNumber) {
        this.prescriptionNumber = prescriptionNumber;
    }

    public PrescriptionRequest getPrescriptionRequest() {
        return prescriptionRequest;
    }

    public void setPrescriptionRequest(PrescriptionRequest prescriptionRequest) {
        this.prescriptionRequest = prescriptionRequest;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
