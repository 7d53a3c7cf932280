/*
 * Holds one hit from the employer search: the name, the business user and config ids, and whether
 * employees may ask to join. It is Serializable with its own serialVersionUID instead of extending
 * BaseEntity.
 */
package ee.valmero.model;

import java.io.Serializable;

/**
 * One employer (business client) found by the employer search.
 */
public class BusinessClientSearchResult implements Serializable {
    private static final long serialVersionUID = 20171102L;

    private String name;
    /**
     * The boxed Long ids stay null when the response leaves them out.
     */
    private Long businessUserId;
    private Long configId;
    /**
     * A Boolean, so it is null when the backend leaves it out; unboxing it without a check throws
     * NullPointerException.
     */
    private Boolean allowEmployeeJoinRequest;
    /**
     * Not sent by the backend, so results parsed from JSON stay real; placeholder rows set it
     * false.
     */
    private boolean realSearchResult = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getBusinessUserId() {
        return businessUserId;
    }

    public void setBusinessUserId(Long businessUserId) {
        this.businessUserId = businessUserId;
    }

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }

    public Boolean getAllowEmployeeJoinRequest() {
        return allowEmployeeJoinRequest;
    }

    public void setAllowEmployeeJoinRequest(Boolean allowEmployeeJoinRequest) {
        this.allowEmployeeJoinRequest = allowEmployeeJoinRequest;
    }

    /**
     * False only for rows on which setRealSearchResult(false) was called.
     */
    public boolean isRealSearchResult() {
        return realSearchResult;
    }

    public void setRealSearchResult(boolean realSearchResult) {
        this.realSearchResult = realSearchResult;
    }
}
