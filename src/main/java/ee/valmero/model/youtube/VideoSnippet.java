/*
 * Holds only the thumbnails. No other snippet field is mapped to this class.
 */
package ee.valmero.model.youtube;

/**
 * The snippet of a video; only its thumbnails are read.
 */
public class VideoSnippet {
    private Thumbnails thumbnails;

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }
}
