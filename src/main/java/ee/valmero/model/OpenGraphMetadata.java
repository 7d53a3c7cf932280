/*
 * Holds a link's URL and image reference as two plain strings, null until set, with no check on
 * their format.
 */
package ee.valmero.model;

/**
 * Open Graph data of a link, stored as JSON in post metadata.
 */
public class OpenGraphMetadata {
    private String url;
    private String image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
