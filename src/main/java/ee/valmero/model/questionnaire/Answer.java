/*
 * Answer option that is both read from and sent back to the backend. defaultText and translation
 * give its label, while selected and freeText carry the user's response.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * One answer option of a question; also the unit that is submitted, with freeText set for free
 * text questions. selected is the stored choice from earlier answering and may be null.
 */
public class Answer extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    private String defaultText;
    private QuestionnaireTranslation translation;
    /**
     * Boolean rather than boolean, so it has three states: true, false, and null for never stored.
     * Unboxing null in a condition throws NullPointerException, so test it with
     * Boolean.TRUE.equals(selected).
     */
    private Boolean selected;
    private String freeText;

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public QuestionnaireTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(QuestionnaireTranslation translation) {
        this.translation = translation;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }
}
