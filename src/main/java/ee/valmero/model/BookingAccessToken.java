/*
 * A single-field response holder; unlike the BaseEntity models, it is not Serializable and has no
 * id.
 */
package ee.valmero.model;

/**
 * Access token response for a booking; carries the pharmacy redirect url.
 */
public class BookingAccessToken {
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
