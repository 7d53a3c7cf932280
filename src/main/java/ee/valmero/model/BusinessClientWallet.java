/*
 * Describes one payer wallet: its name, the co-payment share, the session limit and the count
 * used, and the allowed service fields. All the numbers are boxed, so each one may be null and
 * callers must check before doing arithmetic.
 */
package ee.valmero.model;

import java.util.List;

/**
 * A business client's (employer's or insurer's) wallet that can pay for the user's services.
 * The name "default" marks the employer's default wallet in the UI.
 */
public class BusinessClientWallet extends BaseEntity {
    private static final long serialVersionUID = 20171102L;

    private String name;
    /**
     * Share the user pays himself; null or 0 means the wallet covers the whole price.
     */
    private Double coPay;
    /**
     * sessionLimit and sessionsUsed are stored separately, and nothing here computes or caps the
     * remaining count; for example, a limit of 10 with 12 used is stored as given.
     */
    private Integer sessionLimit;
    private Integer sessionsUsed;
    /**
     * Service fields (further subcategories) the wallet pays for; null or empty means all.
     */
    private List<String> allowedFields;

    public BusinessClientWallet() {
    }

    /**
     * Sets only the name; coPay, the session counts and allowedFields stay null, which the field
     * comments read as full cover and all fields allowed.
     */
    public BusinessClientWallet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getCoPay() {
        return coPay;
    }

    public void setCoPay(Double coPay) {
        this.coPay = coPay;
    }

    public Integer getSessionLimit() {
        return sessionLimit;
    }

    public void setSessionLimit(Integer sessionLimit) {
        this.sessionLimit = sessionLimit;
    }

    public Integer getSessionsUsed() {
        return sessionsUsed;
    }

    public void setSessionsUsed(Integer sessionsUsed) {
        this.sessionsUsed = sessionsUsed;
    }

    public List<String> getAllowedFields() {
        return allowedFields;
    }

    public void setAllowedFields(List<String> allowedFields) {
        this.allowedFields = allowedFields;
    }
}
