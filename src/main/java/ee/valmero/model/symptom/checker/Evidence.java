/*
 * Carries one piece of evidence that Jackson maps to and from JSON. Its fields hold the step and
 * sub-step at which the evidence was added, the interview it belongs to and when it was observed.
 * The constructor sets nothing, so every field is null until a setter or Jackson fills it.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Evidence extends InfermedicaNamedEntity {

    /**
     * Candidate values for the source field; setSource does not compare its argument with them, so
     * any string is stored.
     */
    public static final String EVIDENCE_SOURCE_INITIAL = "initial";
    public static final String EVIDENCE_SOURCE_PREDEFINED = "predefined";

    private Integer addedAtStep;
    private Integer addedAtSubStep;
    private String choiceId;
    private String id;
    private Boolean initial;
    private Long interviewId;
    private Date observedAt;
    private String riskTag;
    /**
     * The source of this evidence ("initial" or "predefined").
     */
    private String source;

    /**
     * An explicit no-argument constructor, which Jackson can use to create the object before it
     * calls the setters.
     */
    public Evidence() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Jackson applies this name to the whole choiceId property, so setChoiceId also receives the
     * choice_id value when JSON is read.
     */
    @JsonProperty("choice_id")
    public String getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    /**
     * Read and written under observed_at; how the Date appears in JSON follows the ObjectMapper's
     * date settings.
     */
    @JsonProperty("observed_at")
    public Date getObservedAt() {
        return observedAt;
    }

    public void setObservedAt(Date observedAt) {
        this.observedAt = observedAt;
    }

    public Boolean getInitial() {
        return initial;
    }

    public void setInitial(Boolean initial) {
        this.initial = initial;
    }

    public Long getInterviewId() {
        return interviewId;
    }

    public void setInterviewId(Long interviewId) {
        this.interviewId = interviewId;
    }

    public String getRiskTag() {
        return riskTag;
    }

    public void setRiskTag(String riskTag) {
        this.riskTag = riskTag;
    }

    /**
     * addedAtStep and addedAtSubStep are independent Integers, and nothing requires the sub-step
     * to be set together with the step.
     */
    public Integer getAddedAtStep() {
        return addedAtStep;
    }

    public void setAddedAtStep(Integer addedAtStep) {
        this.addedAtStep = addedAtStep;
    }

    public Integer getAddedAtSubStep() {
        return addedAtSubStep;
    }

    public void setAddedAtSubStep(Integer addedAtSubStep) {
        this.addedAtSubStep = addedAtSubStep;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
