/*
 * Maps one analysis round from JSON with Jackson. Only should_stop is renamed through
 * JsonProperty, and the other properties bind under their own names. A round holds either a
 * question or conditions, and it may also hold the stored DiagnosisCondition records and the
 * echoed interview, which is how the caller learns the ids to send with the next round.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One round of analysis: either the next question to ask, or, once shouldStop is true, the final
 * conditions. interview echoes the stored interview with its session and local ids.
 */
public class Diagnosis extends InfermedicaBaseEntity {

    private static final long serialVersionUID = 20191202L;

    private Question question;
    private List<Condition> conditions;
    /**
     * Kept apart from conditions: conditions holds Condition objects, while this list holds the
     * stored DiagnosisCondition records.
     */
    private List<DiagnosisCondition> diagnosisConditions;
    /**
     * Boxed Boolean, so a missing should_stop leaves it null. Unboxing that null value throws
     * NullPointerException.
     */
    private Boolean shouldStop;
    private Interview interview;

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /**
     * The stored conditions of this round with their probabilities, as read back with a saved
     * interview.
     */
    public List<DiagnosisCondition> getDiagnosisConditions() {
        return diagnosisConditions;
    }

    public void setDiagnosisConditions(List<DiagnosisCondition> diagnosisConditions) {
        this.diagnosisConditions = diagnosisConditions;
    }

    /**
     * Binds the JSON key should_stop to this property. Without it Jackson would look for
     * shouldStop and leave the field null.
     */
    @JsonProperty("should_stop")
    public Boolean getShouldStop() {
        return shouldStop;
    }

    public void setShouldStop(Boolean shouldStop) {
        this.shouldStop = shouldStop;
    }

    public Interview getInterview() {
        return interview;
    }

    public void setInterview(Interview interview) {
        this.interview = interview;
    }
}
