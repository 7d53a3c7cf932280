/*
 * Describes an uploaded media file linked to a business service: its extension, size, remote URL,
 * original name, uuid and checksum. The local file and thumbnail names are built from the uuid
 * plus an extension that is made to start with a dot, so stored extensions work with or without
 * one.
 */
package ee.valmero.model;

public class ProfileVideoPost extends BaseEntity {

    public static final String PROFILE_VIDEO_POST_TABLE = "profile_video_post";
    public static final String WAV_FILE_EXTENTION = ".wav";
    public static final String JPG_FILE_EXTENTION = ".jpeg";

    public static final String MP4_FILE_EXTENTION = ".mp4";
    public static final String MP4_CONTENT_TYPE = "video/mp4";
    public final static String MP3_FILE_EXTENTION = ".mp3";

    private static final long serialVersionUID = 20231122L;

    private String fileExtension; // wav, mp4
    private Long size;
    private BusinessService businessService;
    private String fileUrl;

    private String originalFileName;
    private String uuid;
    private String checksum;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFileExtension() {
        // A null extension falls back to the .wav constant, so callers never get null here.
        return fileExtension != null ? fileExtension : WAV_FILE_EXTENTION;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getThumbnailExtension() {
        return JPG_FILE_EXTENTION;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getOwningTableName() {
        return PROFILE_VIDEO_POST_TABLE;
    }

    public String getLocalFileName() {
        String fileExtension = getFileExtension();
        // Adds a dot only when it is missing: uuid abc with stored mp4 gives abc.mp4, and stored
        // .mp4 gives the same. A null uuid puts the text null into the name through string
        // concatenation.
        fileExtension = fileExtension != null && !fileExtension.startsWith(".") ? "." + fileExtension : fileExtension;
        return getUuid() + fileExtension;
    }

    public String getLocalThumbnailFileName() {
        String thumbnailExtension = getThumbnailExtension();
        // The thumbnail extension is always .jpeg, which already starts with a dot, so the name is
        // simply the uuid plus .jpeg.
        thumbnailExtension = thumbnailExtension != null && !thumbnailExtension.startsWith(".") ? "." + thumbnailExtension : thumbnailExtension;
        return getUuid() + thumbnailExtension;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public BusinessService getBusinessService() {
        return businessService;
    }

    public void setBusinessService(BusinessService businessService) {
        this.businessService = businessService;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Returns true for every instance, whatever the extension.
     */
    public boolean isTranscodingRequired() {
        return true;
    }

}
