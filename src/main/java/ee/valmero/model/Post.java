/*
 * Holds a post's type and subtype, its file and thumbnail URLs, and a flag about further
 * thumbnails.
 */
package ee.valmero.model;

/**
 * A post: an album (type ALBUM with a PostSubType name) in the upload code, or a user's profile
 * picture.
 */
public class Post extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * type and subType are plain strings, not enums, so any value is accepted.
     */
    private String type;
    private String subType;
    /**
     * The file URL and the thumbnail URL are set separately, so either one can be present without
     * the other.
     */
    private String fileUrl;
    private String thumbnailUrl;
    /**
     * Boxed, so null is distinct from false.
     */
    private Boolean moreThumbnails;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Boolean getMoreThumbnails() {
        return moreThumbnails;
    }

    public void setMoreThumbnails(Boolean moreThumbnails) {
        this.moreThumbnails = moreThumbnails;
    }
}
