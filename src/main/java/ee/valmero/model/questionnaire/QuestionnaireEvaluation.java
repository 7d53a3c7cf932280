/*
 * Carries the badge name and the translated text of an evaluation, as a plain bean.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * The result of evaluating a user's answers. badgeFileName names the badge drawable; its last
 * character is a type code, e.g. "evaluation_badge_calm_a".
 */
public class QuestionnaireEvaluation extends BaseEntity {
    private static final long serialVersionUID = 20230306L;

    /**
     * Holds only a name and no image data. Any code that reads the type code from the last
     * character must first handle a null or empty name.
     */
    private String badgeFileName;
    private QuestionnaireTranslation translation;

    public String getBadgeFileName() {
        return badgeFileName;
    }

    public void setBadgeFileName(String badgeFileName) {
        this.badgeFileName = badgeFileName;
    }

    public QuestionnaireTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(QuestionnaireTranslation translation) {
        this.translation = translation;
    }
}
