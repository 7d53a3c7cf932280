/*
 * A pair of localized strings. Unlike DigitalResourceFile, it stores no language code itself, and
 * both fields may be null.
 */
package ee.valmero.model.digital.resource;

import ee.valmero.model.BaseEntity;

/**
 * Title and description of a digital resource in one language.
 */
public class DigitalResourceTranslation extends BaseEntity {

    private static final long serialVersionUID = 20230718L;

    private String title;
    private String description;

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
