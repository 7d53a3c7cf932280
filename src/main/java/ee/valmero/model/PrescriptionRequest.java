/*
 * Holds one prescription request: the drug or ingredient asked for and the chosen usage interval,
 * effect, expiry and reason options. It also holds free-text answers on the problem, side effects
 * and dosage, the requesting user, the current status and, once issued, the resulting
 * Prescription. It is a plain holder, and no method checks that fields agree, for example that
 * status matches whether prescription or declineReason is set. Its prescriptionNumber is separate
 * from the one on Prescription and is not kept in step with it.
 */
package ee.valmero.model;

import ee.valmero.model.enums.prescription.PrescriptionRequestEffectOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestExpiryOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestIntervalOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestReasonOption;
import ee.valmero.model.enums.prescription.PrescriptionRequestStatus;

public class PrescriptionRequest extends BaseEntity {
    private static final long serialVersionUID = 20190522L;
    /**
     * Drug and drugIngredient are independent fields; nothing here requires exactly one of them to
     * be set.
     */
    private Drug drug;
    private DrugIngredient drugIngredient;
    /**
     * Holds an interval option value; the accessors expose it under the usage name.
     */
    private PrescriptionRequestIntervalOption prescriptionUsage;
    private PrescriptionRequestEffectOption prescriptionEffect;
    private PrescriptionRequestExpiryOption prescriptionExpiry;
    private PrescriptionRequestReasonOption prescriptionRequestReason;
    /**
     * Boxed, so it has three states: true, false, or null when never set.
     */
    private Boolean disclaimerAccepted;
    /**
     * This and the three text fields below are free text stored as given, with no length or
     * content check.
     */
    private String problemDescription;
    private String sideEffects;
    private String dosageFrequency;
    private String dosageInstructions;
    private String prescriptionNumber;
    private String declineReason;
    private User user;
    private PrescriptionRequestStatus status;
    /**
     * Other side of the link held by Prescription.prescriptionRequest; setting one side leaves the
     * other unchanged.
     */
    private Prescription prescription;
    /**
     * Primitive, so it reads false until set, unlike the boxed disclaimerAccepted.
     */
    private boolean xRoadRenewal;

    public Drug getDrug() {
        return drug;
    }

    public void setDrug(Drug drug) {
        this.drug = drug;
    }

    public DrugIngredient getDrugIngredient() {
        return drugIngredient;
    }

    public void setDrugIngredient(DrugIngredient drugIngredient) {
        this.drugIngredient = drugIngredient;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PrescriptionRequestIntervalOption getPrescriptionUsage() {
        return prescriptionUsage;
    }

    public void setPrescriptionUsage(PrescriptionRequestIntervalOption prescriptionUsage) {
        this.prescriptionUsage = prescriptionUsage;
    }

    public PrescriptionRequestEffectOption getPrescriptionEffect() {
        return prescriptionEffect;
    }

    public void setPrescriptionEffect(PrescriptionRequestEffectOption prescriptionEffect) {
        this.prescriptionEffect = prescriptionEffect;
    }

    public PrescriptionRequestExpiryOption getPrescriptionExpiry() {
        return prescriptionExpiry;
    }

    public void setPrescriptionExpiry(PrescriptionRequestExpiryOption prescriptionExpiry) {
        this.prescriptionExpiry = prescriptionExpiry;
    }

    public PrescriptionRequestReasonOption getPrescriptionRequestReason() {
        return prescriptionRequestReason;
    }

    public void setPrescriptionRequestReason(PrescriptionRequestReasonOption prescriptionRequestReason) {
        this.prescriptionRequestReason = prescriptionRequestReason;
    }

    public String getSideEffects() {
        return sideEffects;
    }

    public void setSideEffects(String sideEffects) {
        this.sideEffects = sideEffects;
    }

    public String getPrescriptionNumber() {
        return prescriptionNumber;
    }

    public void setPrescriptionNumber(String prescriptionNumber) {
        this.prescriptionNumber = prescriptionNumber;
    }

    public String getDeclineReason() {
        return declineReason;
    }

    public void setDeclineReason(String declineReason) {
        this.declineReason = declineReason;
    }

    /**
     * Status is stored as given; no transition rules are enforced here.
     */
    public PrescriptionRequestStatus getStatus() {
        return status;
    }

    public void setStatus(PrescriptionRequestStatus status) {
        this.status = status;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription;
    }

    public String getDosageFrequency() {
        return dosageFrequency;
    }

    public void setDosageFrequency(String dosageFrequency) {
        this.dosageFrequency = dosageFrequency;
    }

    public Boolean getDisclaimerAccepted() {
        return disclaimerAccepted;
    }

    public void setDisclaimerAccepted(Boolean disclaimerAccepted) {
        this.disclaimerAccepted = disclaimerAccepted;
    }

    public String getDosageInstructions() {
        return dosageInstructions;
    }

    public void setDosageInstructions(String dosageInstructions) {
        this.dosageInstructions = dosageInstructions;
    }

    public Prescription getPrescription() {
        return prescription;
    }

    public void setPrescription(Prescription prescription) {
        this.prescription = prescription;
    }

    public boolean isxRoadRenewal() {
        return xRoadRenewal;
    }

    public void setxRoadRenewal(boolean xRoadRenewal) {
        this.xRoadRenewal = xRoadRenewal;
    }
}
