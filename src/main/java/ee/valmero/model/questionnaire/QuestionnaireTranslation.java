/*
 * Wraps a single translated string so that it can be nested in the other questionnaire models.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * A questionnaire text (title, question, answer, description, evaluation) in the requested
 * language. Callers fall back to the default text when it is null.
 */
public class QuestionnaireTranslation extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    /**
     * Null when no text exists for the language.
     */
    private String translationText;

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }
}
