/*
 * Links one Condition to one Diagnosis and records how likely that condition is. All three values
 * are set separately through setters, and none is given at construction.
 */
package ee.valmero.model.symptom.checker;

public class DiagnosisCondition extends InfermedicaBaseEntity {

    private Condition condition;
    private Diagnosis diagnosis;
    /**
     * The probability for this condition, expressed in the range between 0 and 1.
     */
    private Double probability;

    public Diagnosis getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Returns a boxed Double, so it is null until setProbability is called; the setter does not
     * clamp a value into the 0 to 1 range.
     */
    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }
}
