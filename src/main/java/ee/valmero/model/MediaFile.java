/*
 * Describes one media item to display or upload: its time, post type, file and thumbnail URLs,
 * orientation, source, checksum and a selection flag. It is a mutable value holder whose accessors
 * do no checks or conversions. The full constructor sets all eight fields at once, while the
 * no-arg constructor leaves every object field null and selected false.
 */
package ee.valmero.model;

import ee.valmero.model.enums.MediaFileSource;
import ee.valmero.model.enums.PostType;

public class MediaFile extends BaseEntity {

    /**
     * A boxed Long, so it is null until set; a caller sorting by time must handle missing values.
     */
    private Long time;
    private PostType type;
    private String fileUrl;
    private String thumbnailUrl;
    /**
     * Null when orientation is not known.
     */
    private Integer orientation;
    private MediaFileSource source;
    /**
     * Stored as given; no checksum is computed or checked here.
     */
    private String checksum;
    /**
     * The only primitive field, so a default instance starts unselected while every other field
     * starts null.
     */
    private boolean selected;

    public MediaFile() {
    }

    /**
     * Arguments are assigned as given, with no null checks.
     */
    public MediaFile(Long time, PostType type, String fileUrl, String thumbnailUrl, Integer orientation, MediaFileSource source, String checksum, boolean selected) {
        this.time = time;
        this.type = type;
        this.fileUrl = fileUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.orientation = orientation;
        this.source = source;
        this.checksum = checksum;
        this.selected = selected;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(PostType type) {
        this.type = type;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public void setSource(MediaFileSource source) {
        this.source = source;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Only flips the local flag; nothing else in the object reacts.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getTime() {
        return time;
    }

    public PostType getType() {
        return type;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public MediaFileSource getSource() {
        return source;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isSelected() {
        return selected;
    }
}
