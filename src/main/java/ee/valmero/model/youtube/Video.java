/*
 * Pairs a video id with its snippet, and the snippet in turn leads to the thumbnails.
 */
package ee.valmero.model.youtube;

/**
 * One video of a videos.list response.
 */
public class Video {
    private String id;
    private VideoSnippet snippet;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public VideoSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(VideoSnippet snippet) {
        this.snippet = snippet;
    }
}
