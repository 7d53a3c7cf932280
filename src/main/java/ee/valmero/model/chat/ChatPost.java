/*
 * One message in a chat, with its author, content, file links and metadata. The type fields are
 * strings, so code must compare enum names as text, and type names this app does not know pass
 * through unchanged. Every reference field is nullable and is set only through the setters.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;

import java.util.List;

/**
 * One post in a chat. postType holds a ChatPostType name as a plain string; for CALL posts the
 * content holds the call end code and duration the call length in seconds. originalFileName is the
 * local path of a file this device uploaded.
 */
public class ChatPost extends BaseEntity {
    private static final long serialVersionUID = 20151112L;

    private Chat chat;

    private User user;

    private String content;

    /**
     * Stored as a string rather than as ChatPostType, so a type name this app lacks still loads.
     * Compare it with the enum constant's name().
     */
    private String postType;

    private String contentType;

    private String fileUrl;

    private String thumbnailUrl;

    /**
     * Unlike fileUrl, this is a path on the uploading device, so it has meaning only on that
     * device.
     */
    private String originalFileName;

    /**
     * Boxed, so it can be null, and auto-unboxing a null value throws NullPointerException. For a
     * call lasting 2 minutes 5 seconds it holds 125.
     */
    private Long duration;

    /**
     * Null until set. The getter returns the stored list itself, not a copy.
     */
    private List<PostMetadata> metadatas;

    /**
     * Id of the newest post the other party has seen, as known when this post was loaded.
     */
    private Long lastPostSeenByOther;

    /**
     * Set when the post was written within an AI session.
     */
    private Long aiSessionId;

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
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

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public List<PostMetadata> getMetadatas() {
        return metadatas;
    }

    public void setMetadatas(List<PostMetadata> metadatas) {
        this.metadatas = metadatas;
    }

    public Long getLastPostSeenByOther() {
        return lastPostSeenByOther;
    }

    public void setLastPostSeenByOther(Long lastPostSeenByOther) {
        this.lastPostSeenByOther = lastPostSeenByOther;
    }

    public Long getAiSessionId() {
        return aiSessionId;
    }

    public void setAiSessionId(Long aiSessionId) {
        this.aiSessionId = aiSessionId;
    }
}
