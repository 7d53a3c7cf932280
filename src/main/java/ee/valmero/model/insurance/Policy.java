/*
 * Holds one purchased insurance policy: its owner, the package bought, a validity period, policy
 * and policy-user statuses, several flags, the covered person, a contact and the policy number.
 * Accessors are direct field reads and writes with no validation or derived values, and the
 * no-argument constructor leaves every field at its default.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;
import ee.valmero.model.enums.PolicyStatus;
import ee.valmero.model.enums.PolicyUserStatus;

import java.util.Date;

public class Policy extends BaseEntity {
    /**
     * Same serialization version value as Package; changing it breaks reading of previously
     * serialized policies.
     */
    private static final long serialVersionUID = 20201118L;

    private Long id;
    private User owner;

    private Package purchasedPackage;
    /**
     * No code here checks that validFrom precedes validTo or that either is set; both may be null.
     */
    private Date validFrom;
    private Date validTo;

    private PolicyStatus status;
    private PolicyUserStatus policyUserStatus;
    private Boolean questionnaireRequired;
    private Boolean claimsNotSupported;

    private PolicyUser policyUser;
    /**
     * Set independently of policyUser; nothing here keeps this id equal to the policyUser
     * object's, so the caller must update both.
     */
    private Long policyUserId;
    private ProviderContact insuranceContact;

    private String policyNumber;
    /**
     * Primitive, so it starts as false, whereas the Boolean flags above start as null.
     */
    private boolean loadItem;

    public Policy() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Package getPurchasedPackage() {
        return purchasedPackage;
    }

    public void setPurchasedPackage(Package purchasedPackage) {
        this.purchasedPackage = purchasedPackage;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    /**
     * Stores the given Date instance itself; since Date is mutable, a caller changing it
     * afterwards changes this policy's start.
     */
    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public PolicyStatus getStatus() {
        return status;
    }

    public void setStatus(PolicyStatus status) {
        this.status = status;
    }

    /**
     * May return null when never set; unboxing that into a boolean throws NullPointerException.
     */
    public Boolean getQuestionnaireRequired() {
        return questionnaireRequired;
    }

    public void setQuestionnaireRequired(Boolean questionnaireRequired) {
        this.questionnaireRequired = questionnaireRequired;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public PolicyUser getPolicyUser() {
        return policyUser;
    }

    public void setPolicyUser(PolicyUser policyUser) {
        this.policyUser = policyUser;
    }

    public PolicyUserStatus getPolicyUserStatus() {
        return policyUserStatus;
    }

    public void setPolicyUserStatus(PolicyUserStatus policyUserStatus) {
        this.policyUserStatus = policyUserStatus;
    }

    public boolean isLoadItem() {
        return loadItem;
    }

    public void setLoadItem(boolean loadItem) {
        this.loadItem = loadItem;
    }

    public Long getPolicyUserId() {
        return policyUserId;
    }

    public void setPolicyUserId(Long policyUserId) {
        this.policyUserId = policyUserId;
    }

    public ProviderContact getInsuranceContact() {
        return insuranceContact;
    }

    public void setInsuranceContact(ProviderContact insuranceContact) {
        this.insuranceContact = insuranceContact;
    }

    public Boolean getClaimsNotSupported() {
        return claimsNotSupported;
    }

    public void setClaimsNotSupported(Boolean claimsNotSupported) {
        this.claimsNotSupported = claimsNotSupported;
    }
}
