/*
 * Carries four strings for a mental health chat in a Serializable holder: the user's first name, a
 * translation label, and links to the user's questionnaire and its results.
 */
package ee.valmero.model.chat;

import java.io.Serializable;

public class MentalHealthChatMetadata implements Serializable {
    private static final long serialVersionUID = 20201019L;

    private String userFirstName;
    private String translationLabel;

    /**
     * URLs are stored as plain strings with no parsing or validation, so any value, including null
     * or empty, passes through unchanged.
     */
    private String userQuestionnaireUrl;
    private String userQuestionnaireResultsUrl;

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getTranslationLabel() {
        return translationLabel;
    }

    public void setTranslationLabel(String translationLabel) {
        this.translationLabel = translationLabel;
    }

    public String getUserQuestionnaireUrl() {
        return userQuestionnaireUrl;
    }

    public void setUserQuestionnaireUrl(String userQuestionnaireUrl) {
        this.userQuestionnaireUrl = userQuestionnaireUrl;
    }

    public String getUserQuestionnaireResultsUrl() {
        return userQuestionnaireResultsUrl;
    }

    public void setUserQuestionnaireResultsUrl(String userQuestionnaireResultsUrl) {
        this.userQuestionnaireResultsUrl = userQuestionnaireResultsUrl;
    }
}
