/*
 * Pairs a questionnaire with its completion flag.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * One section of the mental profile: its questionnaire and whether the user completed it
 * (null counts as not completed).
 */
public class MyMentalProfileSection extends BaseEntity {
    private static final long serialVersionUID = 20230306L;

    private Questionnaire questionnaire;
    /**
     * Boxed Boolean. Because null counts as not completed, test it with
     * Boolean.TRUE.equals(completed) rather than unboxing it, which throws on null.
     */
    private Boolean completed;

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }
}
