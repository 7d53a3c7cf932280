package ee.valmero.model.enums;

/**
 * Type of business wallet
 * From which wallet we have to take money in case a given user travels to earn for a given business user (session/travels/etc).
 */
public enum BusinessWalletType {
    /**
     * From this wallet user pays for all his visits in his private time.
     */
    EMPLOYER,
    /**
     * This wallet type means we have an insurance policy connnected to business
     * user model associated with a given wallet.
     */
    INSURANCE,
    /**
     * This wallet type is limited.
     */
    MOBILE_PACKAGE,
    /**
     * This is a therapy wallet (therapy fund).
     */
    THERAPY_FUND

}
