/*
 * Contact channels and opening hours of a provider. All four values are plain strings, so no time
 * arithmetic or format checks happen here.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

/**
 * Contact details of an insurance provider. startTime and endTime are the opening hours as display
 * text; any field may be null or empty.
 */
public class ProviderContact extends BaseEntity {
    private static final long serialVersionUID = 20201118L;

    private String email;
    private String phone;
    /**
     * Stored as display text, so comparing startTime and endTime as strings orders them correctly
     * only when both use the same zero-padded form, as "09:00" sorts before "17:00".
     */
    private String startTime;
    private String endTime;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
