/*
 * Carries the data of one insurance package as plain mutable fields: identity, code and display
 * names, its covers, a health questionnaire, insurer and provider names, and three yes/no
 * requirements. Every accessor reads or writes one field directly with no checks, so the object
 * holds whatever a caller or deserializer puts in it. The id lives in this class's own field
 * through overridden accessors rather than anything BaseEntity might store.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.questionnaire.Questionnaire;

import java.util.List;

public class Package extends BaseEntity {
    /**
     * Java serialization compares this value with the one in a stream; changing it makes earlier
     * serialized packages fail to load.
     */
    private static final long serialVersionUID = 20201118L;

    private Long id;

    private String codeName;
    private String displayName;

    private List<Cover> covers;

    private Questionnaire healthQuestionnaire;
    private String insurerName;

    /**
     * Wrapper Booleans start as null, so unset differs from false; unboxing an unset flag into a
     * boolean throws NullPointerException.
     */
    private Boolean userSettingsRequired;
    private Boolean policyUserBankAccountRequired;
    private Boolean forPrivateCustomer;

    private String actualInsuranceProvider;

    public Package() {
        super();
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public List<Cover> getCovers() {
        return covers;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getCovers.
     */
    public void setCovers(List<Cover> covers) {
        this.covers = covers;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getInsurerName() {
        return insurerName;
    }

    public void setInsurerName(String insurerName) {
        this.insurerName = insurerName;
    }

    public Questionnaire getHealthQuestionnaire() {
        return healthQuestionnaire;
    }

    public void setHealthQuestionnaire(Questionnaire healthQuestionnaire) {
        this.healthQuestionnaire = healthQuestionnaire;
    }

    public Boolean getUserSettingsRequired() {
        return userSettingsRequired;
    }

    public void setUserSettingsRequired(Boolean userSettingsRequired) {
        this.userSettingsRequired = userSettingsRequired;
    }

    public Boolean getPolicyUserBankAccountRequired() {
        return policyUserBankAccountRequired;
    }

    public void setPolicyUserBankAccountRequired(Boolean policyUserBankAccountRequired) {
        this.policyUserBankAccountRequired = policyUserBankAccountRequired;
    }

    public Boolean getForPrivateCustomer() {
        return forPrivateCustomer;
    }

    public void setForPrivateCustomer(Boolean forPrivateCustomer) {
        this.forPrivateCustomer = forPrivateCustomer;
    }

    public String getActualInsuranceProvider() {
        return actualInsuranceProvider;
    }

    public void setActualInsuranceProvider(String actualInsuranceProvider) {
        this.actualInsuranceProvider = actualInsuranceProvider;
    }

}
