/*
 * Holds optional settings and extra details that Jackson maps to JSON. Four of its five properties
 * take snake_case names from annotations on their getters, while hint keeps its Java name.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Extras {

    /**
     * disableGroups and enableTriage5 are Boolean objects, so null is distinct from false; whether
     * a null is written out depends on the ObjectMapper's inclusion setting.
     */
    private Boolean disableGroups;
    private Boolean enableTriage5;
    /**
     * Hint to express user reaction by single word.
     */
    private String hint;
    private String icd10Code;
    private String interviewMode;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @JsonProperty("icd10_code")
    public String getIcd10Code() {
        return icd10Code;
    }

    public void setIcd10Code(String icd10Code) {
        this.icd10Code = icd10Code;
    }

    @JsonProperty("interview_mode")
    public String getInterviewMode() {
        return interviewMode;
    }

    public void setInterviewMode(String interviewMode) {
        this.interviewMode = interviewMode;
    }

    @JsonProperty("disable_groups")
    public Boolean getDisableGroups() {
        return disableGroups;
    }

    public void setDisableGroups(Boolean disableGroups) {
        this.disableGroups = disableGroups;
    }

    /**
     * The name enable_triage_5 puts an underscore before the digit, which Jackson's default naming
     * of getEnableTriage5 would not produce.
     */
    @JsonProperty("enable_triage_5")
    public Boolean getEnableTriage5() {
        return enableTriage5;
    }

    public void setEnableTriage5(Boolean enableTriage5) {
        this.enableTriage5 = enableTriage5;
    }
}
