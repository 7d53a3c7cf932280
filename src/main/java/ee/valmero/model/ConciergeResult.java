/*
 * Carries the outcome of a concierge request: whether a redirect is needed, the on-demand settings
 * for a preliminary check, and optional free-text extra info. It overrides BaseEntity's id
 * accessors to use its own field, and every value starts null until set.
 */
package ee.valmero.model;

public class ConciergeResult extends BaseEntity {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while it stays the same.
     */
    private static final long serialVersionUID = 20170629L;
    private Long id;

    /**
     * A boxed Boolean, so null means "not stated" and must be handled before unboxing.
     */
    private Boolean redirectRequired;

    private BusinessOnDemandSettings preliminaryCheckSettings;

    private String extraInfo;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getRedirectRequired() {
        return redirectRequired;
    }

    public void setRedirectRequired(Boolean redirectRequired) {
        this.redirectRequired = redirectRequired;
    }

    public BusinessOnDemandSettings getPreliminaryCheckSettings() {
        return preliminaryCheckSettings;
    }

    public void setPreliminaryCheckSettings(BusinessOnDemandSettings preliminaryCheckSettings) {
        this.preliminaryCheckSettings = preliminaryCheckSettings;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
