/*
 * Records one user's answering status together with the token that reopens it, and has accessors
 * only.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.enums.UserQuestionnaireStatus;

/**
 * One user's answering of a questionnaire; token opens the answered questionnaire.
 */
public class UserQuestionnaire extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    /**
     * Null until set. Compare it against UserQuestionnaireStatus values rather than assuming a
     * default.
     */
    private UserQuestionnaireStatus status;
    private String token;

    public UserQuestionnaireStatus getStatus() {
        return status;
    }

    public void setStatus(UserQuestionnaireStatus status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
