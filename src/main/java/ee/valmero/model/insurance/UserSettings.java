/*
 * Holds a birth date, a country of residence and an optional policy user link. The class carries
 * the values only, and the saver decides their scope from policyUser.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.Country;

import java.util.Date;

/**
 * Insurance settings of a user. When policyUser is set they are saved for that policy user,
 * otherwise for the account.
 */
public class UserSettings extends BaseEntity {
    private static final long serialVersionUID = 20201118L;

    /**
     * java.util.Date is mutable, and the getter returns the stored instance, so edits made by a
     * caller change this object.
     */
    private Date birthDate;
    private Country countryOfResidence;
    private PolicyUser policyUser;

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Country getCountryOfResidence() {
        return countryOfResidence;
    }

    public void setCountryOfResidence(Country countryOfResidence) {
        this.countryOfResidence = countryOfResidence;
    }

    public PolicyUser getPolicyUser() {
        return policyUser;
    }

    public void setPolicyUser(PolicyUser policyUser) {
        this.policyUser = policyUser;
    }
}
