/*
 * Stores one evidence entry as a single record tied to an Interview and to a condition, which it
 * identifies by remote ids rather than by object references. Explain keeps supporting, conflicting
 * and unconfirmed evidence in three lists, while this record carries three Boolean flags for the
 * same split. It also holds display text (name, common name, title, condition name) and a
 * probability.
 */
package ee.valmero.model.symptom.checker;

import ee.valmero.model.BaseEntity;

public class ExplainEvidence extends BaseEntity {

    private static final long serialVersionUID = 20200108L;

    /**
     * Remote id of the Evidence object.
     */
    private String evidenceRemoteId;

    private String commonName;
    /**
     * conflictingEvidence, supportingEvidence and unconfirmedEvidence are boxed and set
     * independently. A record may therefore have none, one or several of them true, and null stays
     * distinct from false.
     */
    private Boolean conflictingEvidence;
    private Interview interview;
    private String name;
    private Boolean supportingEvidence;
    private Boolean unconfirmedEvidence;

    /**
     * A boxed Double whose setter has no range check; it is null until set.
     */
    private Double probability;

    /**
     * Remote id of the Condition obj.
     */
    private String conditionRemoteId;

    private String title;

    /**
     * Kept as plain text next to conditionRemoteId; changing one does not update the other.
     */
    private String conditionName;

    public Interview getInterview() {
        return interview;
    }

    public void setInterview(final Interview interview) {
        this.interview = interview;
    }

    public String getConditionRemoteId() {
        return conditionRemoteId;
    }

    public void setConditionRemoteId(final String conditionRemoteId) {
        this.conditionRemoteId = conditionRemoteId;
    }

    public String getEvidenceRemoteId() {
        return evidenceRemoteId;
    }

    public void setEvidenceRemoteId(final String evidenceRemoteId) {
        this.evidenceRemoteId = evidenceRemoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Boolean getSupportingEvidence() {
        return supportingEvidence;
    }

    public void setSupportingEvidence(Boolean supportingEvidence) {
        this.supportingEvidence = supportingEvidence;
    }

    public Boolean getConflictingEvidence() {
        return conflictingEvidence;
    }

    public void setConflictingEvidence(Boolean conflictingEvidence) {
        this.conflictingEvidence = conflictingEvidence;
    }

    public Boolean getUnconfirmedEvidence() {
        return unconfirmedEvidence;
    }

    public void setUnconfirmedEvidence(Boolean unconfirmedEvidence) {
        this.unconfirmedEvidence = unconfirmedEvidence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }
}
