package ee.valmero.model.symptom.checker;

import ee.valmero.model.BaseEntity;

/**
 * Settings for one required risk factor, matched to the remote system by its remote id.
 */
public class RiskFactorRequired extends BaseEntity {

    private static final long serialVersionUID = 20191202L;

    /**
     * Unique id - remote system's unique id.
     */
    private String remoteId;

    private String description;

    /**
     * True when risk factor is generic if there is no information about where it comes from. False if risk factor is for specific geographic location.
     */
    private Boolean generic;

    /**
     * True when risk factor is for specific geographic location.
     */
    private Boolean geographicLocation;

    /**
     * Required to notify an user to reach out for health care services clarification (whether is it necessary).
     */
    private Boolean physicalInjury;

    /**
     * Defines whether usage of this risk factor type is enabled.
     */
    private Boolean enabled;

    /**
     * The risk factor these settings apply to.
     */
    private RiskFactor riskFactor;

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getGeneric() {
        return generic;
    }

    public void setGeneric(Boolean generic) {
        this.generic = generic;
    }

    public Boolean getGeographicLocation() {
        return geographicLocation;
    }

    public void setGeographicLocation(Boolean geographicLocation) {
        this.geographicLocation = geographicLocation;
    }

    public Boolean getPhysicalInjury() {
        return physicalInjury;
    }

    public void setPhysicalInjury(Boolean physicalInjury) {
        this.physicalInjury = physicalInjury;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Null is distinct from false; callers decide how an unset value is treated.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public RiskFactor getRiskFactor() {
        return riskFactor;
    }

    public void setRiskFactor(RiskFactor riskFactor) {
        this.riskFactor = riskFactor;
    }
}
