/*
 * Holds a label code and an alias in the same shape as Problem in this package. It is a separate
 * type, so a Problem cannot be passed where a Solution is expected.
 */
package ee.valmero.model.summary;

import ee.valmero.model.BaseEntity;

public class Solution extends BaseEntity {

    private static final long serialVersionUID = 20200309L;

    private String labelCode;
    private String alias;

    public Solution(String labelCode, String alias) {
        this.labelCode = labelCode;
        this.alias = alias;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
