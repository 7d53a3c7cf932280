/*
 * Ties a therapy to its text in one language: translation is the display name and description is
 * the longer text. The two are plain strings set independently of each other.
 */
package ee.valmero.model.therapy;

import ee.valmero.model.BaseEntity;

/**
 * Display name and description of a therapy in one language.
 */
public class TherapyTranslation extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private Therapy therapy;
    private String translation;
    /**
     * May be null even when translation is set, because nothing here requires both.
     */
    private String description;

    public Therapy getTherapy() {
        return therapy;
    }

    public void setTherapy(Therapy therapy) {
        this.therapy = therapy;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
