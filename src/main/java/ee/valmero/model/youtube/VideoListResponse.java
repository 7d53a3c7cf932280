/*
 * The top of the chain from a response to an image: items, then each Video's snippet, then its
 * Thumbnails.
 */
package ee.valmero.model.youtube;

import java.util.List;

/**
 * The part of a YouTube Data API videos.list response that the app reads: the videos, each with its
 * id and snippet. Stored as the metadata of a YOUTUBE post.
 */
public class VideoListResponse {
    /**
     * Null when items is absent from the parsed data. Check it before iterating.
     */
    private List<Video> items;

    public List<Video> getItems() {
        return items;
    }

    public void setItems(List<Video> items) {
        this.items = items;
    }
}
