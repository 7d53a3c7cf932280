/*
 * Pairs a questionnaire's untranslated intro text with its translation, and holds nothing beyond
 * these two values.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * Introductory text of a questionnaire, with an optional translation.
 */
public class QuestionnaireDescription extends BaseEntity {
    /**
     * Fixed Java serialization id. Keep it unchanged so stored instances stay readable.
     */
    private static final long serialVersionUID = 20230306L;

    private String defaultText;
    /**
     * May be null, and then defaultText is the only text there is.
     */
    private QuestionnaireTranslation translation;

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
}
