/*
 * Holds the state of one queued or finished upload: the local file and thumbnail paths, a status
 * string, timing, the target post, album, group or chat ids, and a failure counter. Its fields use
 * boxed types, so null marks a value that was never set. The two constructors fill overlapping
 * subsets of them, and setters fill the rest. The C_ string constants pair a snake_case key with
 * most fields, but nothing in this class reads them; whatever code stores or loads these items
 * must keep each key matched to its field.
 */
package ee.valmero.model.upload;

public class UploadHistoryItem {
    /**
     * Most keys mirror their field names, but path maps to "file_path" and time to "time_added".
     * No key is defined for id.
     */
    public static final String C_POST_ID = "post_id";
    public static final String C_POST_TYPE = "post_type";
    public static final String C_GROUP_ID = "group_id";
    public static final String C_CHAT_ID = "chat_id";
    public static final String C_CHAT_USER_ID = "chat_user_id";
    public static final String C_ALBUM_POST_ID = "album_post_id";
    public static final String C_STATUS = "status";
    public static final String C_PATH = "file_path";
    public static final String C_THUMBNAIL_PATH = "thumbnail_path";
    public static final String C_TITLE = "title";
    public static final String C_TIME = "time_added";
    public static final String C_UPLOAD_ID = "upload_id";
    public static final String C_ALBUM_SUB_TYPE = "album_sub_type";
    public static final String C_ORIENTATION = "orientation";
    public static final String C_FAIL_COUNT = "fail_count";

    private Long id;
    private String path;
    private String thumbnailPath;
    private String status;
    private String title;
    private Long time;
    private String postType;
    private Long postId;
    private Long albumPostId;
    private Long groupId;
    private Long uploadId;
    private String albumSubType;
    private Integer orientation;
    /**
     * This is the only field with an initial value, so getFailCount returns 0 rather than null
     * until a caller sets it.
     */
    private Long failCount = 0L;
    private Long chatId;
    private Long chatUserId;

    public UploadHistoryItem() {
    }

    /**
     * Sets the core identity fields; postId, albumPostId, uploadId, chatId, chatUserId,
     * orientation, albumSubType and thumbnailPath stay null.
     */
    public UploadHistoryItem(Long id, String path, String status, String title, Long time, String postType, Long groupId) {
        this.id = id;
        this.path = path;
        this.status = status;
        this.title = title;
        this.time = time;
        this.postType = postType;
        this.groupId = groupId;
    }

    /**
     * Delegates to the seven-argument constructor first, then adds the album, orientation, upload
     * id and album sub-type. The parameter order differs from the field order, with groupId placed
     * after orientation, so callers must take care with positional arguments. postId, chatId,
     * chatUserId and thumbnailPath are still left null.
     */
    public UploadHistoryItem(Long id, String path, String status, String title, Long time, String postType, Long albumPostId, Integer orientation, Long groupId, Long uploadId, String albumSubType) {
        this(id, path, status, title, time, postType, groupId);
        this.albumPostId = albumPostId;
        this.orientation = orientation;
        this.uploadId = uploadId;
        this.albumSubType = albumSubType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Long getAlbumPostId() {
        return albumPostId;
    }

    public void setAlbumPostId(Long albumPostId) {
        this.albumPostId = albumPostId;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getUploadId() {
        return uploadId;
    }

    public void setUploadId(Long uploadId) {
        this.uploadId = uploadId;
    }

    public String getAlbumSubType() {
        return albumSubType;
    }

    public void setAlbumSubType(String albumSubType) {
        this.albumSubType = albumSubType;
    }

    public Long getFailCount() {
        return failCount;
    }

    public void setFailCount(Long failCount) {
        this.failCount = failCount;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public Long getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(Long chatUserId) {
        this.chatUserId = chatUserId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
