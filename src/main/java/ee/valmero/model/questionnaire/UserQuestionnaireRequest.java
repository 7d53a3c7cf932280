/*
 * Bundles what a chat request to answer needs: the questionnaire to open, the request's own
 * status, and the user's answering of it when there is one.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.enums.UserQuestionnaireStatus;

/**
 * A request, sent in chat, for the user to answer a questionnaire. Carried as the JSON metadata
 * of a QUESTIONNAIRE_REQUEST post; its id is sent back as requestId on submit.
 */
public class UserQuestionnaireRequest extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    private Questionnaire questionnaire;
    /**
     * Status of the request itself. It is a separate field from the status inside
     * userQuestionnaire, and nothing here keeps the two in step.
     */
    private UserQuestionnaireStatus status;
    /**
     * Null when there is no answering yet. Check it before reading its token or status.
     */
    private UserQuestionnaire userQuestionnaire;

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public UserQuestionnaireStatus getStatus() {
        return status;
    }

    public void setStatus(UserQuestionnaireStatus status) {
        this.status = status;
    }

    public UserQuestionnaire getUserQuestionnaire() {
        return userQuestionnaire;
    }

    public void setUserQuestionnaire(UserQuestionnaire userQuestionnaire) {
        this.userQuestionnaire = userQuestionnaire;
    }
}
