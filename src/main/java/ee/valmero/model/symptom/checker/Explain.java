/*
 * Groups evidence into supporting, conflicting and unconfirmed lists, each read and written by
 * Jackson under a snake_case JSON name. The setters store the given list reference without copying
 * it, and a list stays null when it is absent.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Explain {

    /**
     * The same Evidence object can sit in more than one list; nothing here checks the lists
     * against each other.
     */
    private List<Evidence> conflictingEvidence;
    private List<Evidence> supportingEvidence;
    private List<Evidence> unconfirmedEvidence;

    @JsonProperty("supporting_evidence")
    public List<Evidence> getSupportingEvidence() {
        return supportingEvidence;
    }

    public void setSupportingEvidence(List<Evidence> supportingEvidence) {
        this.supportingEvidence = supportingEvidence;
    }

    @JsonProperty("conflicting_evidence")
    public List<Evidence> getConflictingEvidence() {
        return conflictingEvidence;
    }

    public void setConflictingEvidence(List<Evidence> conflictingEvidence) {
        this.conflictingEvidence = conflictingEvidence;
    }

    @JsonProperty("unconfirmed_evidence")
    public List<Evidence> getUnconfirmedEvidence() {
        return unconfirmedEvidence;
    }

    public void setUnconfirmedEvidence(List<Evidence> unconfirmedEvidence) {
        this.unconfirmedEvidence = unconfirmedEvidence;
    }
}
