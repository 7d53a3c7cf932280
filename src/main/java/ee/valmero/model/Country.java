/*
 * Holds a country's codes and its flag resource name on top of BaseNamedItem.
 */
package ee.valmero.model;

/**
 * A country from the countries asset: ISO code and phone dial code; the ISO3 code and flag
 * drawable name are filled in by GenericController.
 */
public class Country extends BaseNamedItem {
    private static final long serialVersionUID = 20170629L;

    /**
     * All four values are free strings with no format checks. iso3Code and flagResource stay null
     * until their setters are called, because nothing in this class derives them from code.
     */
    private String code;
    private String dialCode;
    private String iso3Code;
    private String flagResource;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    public String getIso3Code() {
        return iso3Code;
    }

    public void setIso3Code(String iso3Code) {
        this.iso3Code = iso3Code;
    }

    public String getFlagResource() {
        return flagResource;
    }

    public void setFlagResource(String flagResource) {
        this.flagResource = flagResource;
    }
}
