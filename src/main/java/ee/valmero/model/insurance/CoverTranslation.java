/*
 * One language variant of a cover's texts. Unlike translations without a language field, it
 * carries its language code, so a list of them can be searched for a match.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

/**
 * Title and description of a cover in one language, matched against the device language.
 */
public class CoverTranslation extends BaseEntity {
    private static final long serialVersionUID = 20201118L;

    private String language;
    private String title;
    /**
     * Both texts are plain strings that are stored as given and may be null.
     */
    private String description;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
