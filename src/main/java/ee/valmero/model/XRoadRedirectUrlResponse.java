/*
 * Single-field response holding the redirect url string, with no validation applied.
 */
package ee.valmero.model;

/**
 * Redirect url of the x-road consent service.
 */
public class XRoadRedirectUrlResponse {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
