/*
 * Interview is the central symptom checker model: the same object carries the patient details, the
 * evidence gathered so far, the latest round and the history of rounds. It is sent for analysis
 * and comes back with the ids and diagnosis filled in. Every field is a plain nullable value with
 * accessors and nothing is validated, so callers decide which of birthDate, age and ageInMonths to
 * fill. rating and shared attach the user's feedback and the booking sharing to the stored
 * interview.
 */
package ee.valmero.model.symptom.checker;

import ee.valmero.model.User;

import java.util.Date;
import java.util.List;

/**
 * A symptom checker interview: who is interviewed (the user or someone else when selfTest is
 * false), the evidence gathered so far and the latest diagnosis. localId is the stored
 * interview's id and sessionId the symptom checker session; both come back from the first
 * analysis. extras and target are set only for a single triage or explain request.
 */
public class Interview extends InfermedicaBaseEntity {

    private static final long serialVersionUID = 20191202L;

    /**
     * Boxed Long, so null tells an interview that is not stored apart from a stored one. sessionId
     * works the same way.
     */
    private Long localId;
    private String sessionId;
    private Date created;
    private User user;
    /**
     * Boxed Boolean: null is distinct from false, and unboxing a null value throws
     * NullPointerException.
     */
    private Boolean selfTest;
    /**
     * birthDate, age and ageInMonths are independent fields, and nothing here derives one from
     * another. The caller must keep them consistent. For example, a child born 20 months ago has
     * age 1 and ageInMonths 20.
     */
    private Date birthDate;
    private Integer age;
    /**
     * Kept for children under three years, whose age in whole years is too coarse.
     */
    private Integer ageInMonths;
    private String sex;
    /**
     * May be null before any evidence is added. Check it before appending.
     */
    private List<Evidence> evidence;
    /**
     * Null on ordinary analysis rounds, which is the case whenever target is also null.
     */
    private Extras extras;
    private String target;
    /**
     * Boxed Integer, null when unset. No range is enforced here.
     */
    private Integer stepId;
    /**
     * Holds only the latest round. Earlier rounds of a stored interview are in diagnosisHistory.
     */
    private Diagnosis diagnosis;
    /**
     * Every analysis round of a stored interview; the last entry holds the final conditions.
     */
    private List<Diagnosis> diagnosisHistory;
    /**
     * Null when no rating is attached. A stored rating is recognised by its own id being above
     * zero.
     */
    private InterviewRating rating;
    /**
     * Whether the interview is shared with a booking.
     */
    private Boolean shared;

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Boolean getSelfTest() {
        return selfTest;
    }

    public void setSelfTest(Boolean selfTest) {
        this.selfTest = selfTest;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getAgeInMonths() {
        return ageInMonths;
    }

    public void setAgeInMonths(Integer ageInMonths) {
        this.ageInMonths = ageInMonths;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public List<Evidence> getEvidence() {
        return evidence;
    }

    public void setEvidence(List<Evidence> evidence) {
        this.evidence = evidence;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    public Diagnosis getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(Diagnosis diagnosis) {
        this.diagnosis = diagnosis;
    }

    public List<Diagnosis> getDiagnosisHistory() {
        return diagnosisHistory;
    }

    public void setDiagnosisHistory(List<Diagnosis> diagnosisHistory) {
        this.diagnosisHistory = diagnosisHistory;
    }

    public InterviewRating getRating() {
        return rating;
    }

    public void setRating(InterviewRating rating) {
        this.rating = rating;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }
}
