/*
 * Wraps the answered Questionnaire. The results screen reads that nested object's
 * userQuestionnaire and latestEvaluation.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * Reply to a submitted questionnaire: the questionnaire as answered, for the results screen.
 */
public class QuestionnaireUserResult extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    private Questionnaire questionnaire;

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }
}
