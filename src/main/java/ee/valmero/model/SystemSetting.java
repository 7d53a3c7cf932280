/*
 * Holds one setting value as a string; turning it into a number or a flag is left to the code that
 * reads it.
 */
package ee.valmero.model;

/**
 * A backend system setting as a string value.
 */
public class SystemSetting extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
