/*
 * Wraps the URL of one thumbnail image.
 */
package ee.valmero.model.youtube;

/**
 * One thumbnail image; only its URL is read.
 */
public class Thumbnail {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
