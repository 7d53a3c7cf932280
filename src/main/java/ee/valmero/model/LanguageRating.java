/*
 * Holds a language's display name, language code and the country code used to pick its flag.
 */
package ee.valmero.model;

/**
 * A consultation language offered by the service providers.
 */
public class LanguageRating extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String name;
    /**
     * The language code and the flag's country code are separate fields, so a language can show
     * any country's flag, and no check links the two.
     */
    private String languageCode;
    private String flagCountryCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getFlagCountryCode() {
        return flagCountryCode;
    }

    public void setFlagCountryCode(String flagCountryCode) {
        this.flagCountryCode = flagCountryCode;
    }
}
