/*
 * Groups the primary business-client wallet with a list of alternative wallets. Either may be
 * null, and the getter returns the stored list itself, so changes made through it reach this
 * object.
 */
package ee.valmero.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's wallets: the employer wallet and the alternative (insurance etc.) wallets.
 */
public class Wallet implements Serializable {
    private static final long serialVersionUID = 20171102L;

    private BusinessClientWallet businessWallet;
    /**
     * Null until set, so check it before iterating.
     */
    private List<BusinessClientWallet> alternatives;

    public BusinessClientWallet getBusinessWallet() {
        return businessWallet;
    }

    public void setBusinessWallet(BusinessClientWallet businessWallet) {
        this.businessWallet = businessWallet;
    }

    public List<BusinessClientWallet> getAlternatives() {
        return alternatives;
    }

    public void setAlternatives(List<BusinessClientWallet> alternatives) {
        this.alternatives = alternatives;
    }
}
