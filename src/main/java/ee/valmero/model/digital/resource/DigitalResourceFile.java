/*
 * Holds one language variant of a resource's media: a language code, a file url and a duration
 * string. Because duration is text, it cannot be summed or compared numerically without parsing.
 */
package ee.valmero.model.digital.resource;

import ee.valmero.model.BaseEntity;

/**
 * One media file of a digital resource, in one language (e.g. "en_GB"). duration is display text
 * as given by the backend.
 */
public class DigitalResourceFile extends BaseEntity {

    private static final long serialVersionUID = 20230718L;

    /**
     * Uses the form shown in the class comment, with language and region joined by an underscore.
     */
    private String language;
    private String fileUrl;
    private String duration;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
