/*
 * Holds a triage result read from JSON: a level, an optional root cause and a list of Serious
 * entries.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Triage {

    /**
     * triageLevel stays a String, so Level.valueOf converts it only on an exact, case-sensitive
     * match of these lowercase names and throws IllegalArgumentException otherwise.
     */
    public enum Level {
        emergency_ambulance, emergency, consultation_24, consultation, self_care
    }

    private String rootCause;
    private List<Serious> serious;
    private String triageLevel;

    @JsonProperty("triage_level")
    public String getTriageLevel() {
        return triageLevel;
    }

    public void setTriageLevel(String triageLevel) {
        this.triageLevel = triageLevel;
    }

    public List<Serious> getSerious() {
        return serious;
    }

    public void setSerious(List<Serious> serious) {
        this.serious = serious;
    }

    @JsonProperty("root_cause")
    public String getRootCause() {
        return rootCause;
    }

    public void setRootCause(String rootCause) {
        this.rootCause = rootCause;
    }
}
