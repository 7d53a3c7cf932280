/*
 * Holds one language's description text and price disclaimer for a business service. It has a
 * single language field, so each language needs its own object.
 */
package ee.valmero.model;

/**
 * Description of a business service in one language.
 */
public class BusinessServiceDescription extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * A plain string; no format for the language value is checked here.
     */
    private String language;
    private String description;
    private String priceDisclaimer;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriceDisclaimer() {
        return priceDisclaimer;
    }

    public void setPriceDisclaimer(String priceDisclaimer) {
        this.priceDisclaimer = priceDisclaimer;
    }
}
