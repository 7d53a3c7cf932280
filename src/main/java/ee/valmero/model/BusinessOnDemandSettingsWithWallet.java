/*
 * Pairs a list of on-demand settings with one Wallet so both travel together; the list is stored
 * as given, not copied, and may be null.
 */
package ee.valmero.model;

import java.util.List;

public class BusinessOnDemandSettingsWithWallet {

    private List<BusinessOnDemandSettings> settings;
    private Wallet wallet;

    public List<BusinessOnDemandSettings> getSettings() {
        return settings;
    }

    public void setSettings(List<BusinessOnDemandSettings> settings) {
        this.settings = settings;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }
}
