/*
 * Holds a label code together with an alias, both given to the constructor and replaceable through
 * setters. Neither value is checked, so either may be null or empty.
 */
package ee.valmero.model.summary;

import ee.valmero.model.BaseEntity;

public class Problem extends BaseEntity {

    private static final long serialVersionUID = 20200309L;

    private String labelCode;
    private String alias;

    public Problem(String labelCode, String alias) {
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
