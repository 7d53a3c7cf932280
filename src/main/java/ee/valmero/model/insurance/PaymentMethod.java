/*
 * Bank account record for payouts, with holder name, account number and bank name, plus two
 * optional links that decide what the account is attached to. Like the other insurance entities
 * here, it keeps its own id field, which the overridden getId and setId use in place of
 * BaseEntity's id.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

/**
 * Bank account that insurance payouts go to. It belongs either to a claim or to a policy user
 * being activated; the sender fills only the link it needs.
 */
public class PaymentMethod extends BaseEntity {
    private static final long serialVersionUID = 20201212L;

    private Long id;
    private String accountHolderName;
    /**
     * Kept as a string, so leading zeros and letters in account numbers survive.
     */
    private String accountNumber;
    private String bankName;
    /**
     * Nothing in this class enforces that only one of claim and policyUser is set. The sender must
     * leave the other one null.
     */
    private Claim claim;
    private PolicyUser policyUser;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public Claim getClaim() {
        return claim;
    }

    public void setClaim(Claim claim) {
        this.claim = claim;
    }

    public PolicyUser getPolicyUser() {
        return policyUser;
    }

    public void setPolicyUser(PolicyUser policyUser) {
        this.policyUser = policyUser;
    }
}
