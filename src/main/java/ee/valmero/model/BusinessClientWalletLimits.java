/*
 * A Serializable pair of Double totals, one for credit used and one for credit available, with
 * plain accessors and no arithmetic between them.
 */
package ee.valmero.model;

import java.io.Serializable;

public class BusinessClientWalletLimits implements Serializable {

    private static final long serialVersionUID = 20171102L;

    /**
     * Either total may be null, and nothing here keeps the used amount at or below the available
     * amount.
     */
    private Double businessTotalCreditUsed;

    private Double businessTotalCreditAvailable;

    public Double getBusinessTotalCreditUsed() {
        return businessTotalCreditUsed;
    }

    public void setBusinessTotalCreditUsed(Double businessTotalCreditUsed) {
        this.businessTotalCreditUsed = businessTotalCreditUsed;
    }

    public Double getBusinessTotalCreditAvailable() {
        return businessTotalCreditAvailable;
    }

    public void setBusinessTotalCreditAvailable(Double businessTotalCreditAvailable) {
        this.businessTotalCreditAvailable = businessTotalCreditAvailable;
    }
}
