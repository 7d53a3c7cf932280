/*
 * Keeps a questionnaire and how the current user stands with it, as a plain serializable bean
 * whose fields are only read and written through accessors. Text can come straight from codeName
 * and description, or from the translation and questionnaireDescription objects when a translated
 * version exists. userQuestionnaire and latestEvaluation tie the questionnaire to one user's
 * answers and their outcome, and resultsVisibleToCustomer decides how those are shown.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

import java.util.List;

/**
 * A questionnaire with its questions, or with child questionnaires whose questions are answered in
 * order. userQuestionnaire is the current user's answering of it (null before they start).
 */
public class Questionnaire extends BaseEntity {
    /**
     * Fixed Java serialization id. Changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 20201019L;

    private String codeName;
    private String description;
    /**
     * May be null when no text exists in the requested language.
     */
    private QuestionnaireTranslation translation;
    private QuestionnaireDescription questionnaireDescription;
    /**
     * Neither list is set by default, so both stay null until assigned. Check for null before
     * iterating either one.
     */
    private List<Question> questions;
    private List<Questionnaire> children;
    private UserQuestionnaire userQuestionnaire;
    /**
     * Null until an evaluation exists for the user.
     */
    private QuestionnaireEvaluation latestEvaluation;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when it was never set. Unboxing
     * a null value throws NullPointerException.
     */
    private Boolean resultsVisibleToCustomer;

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public QuestionnaireTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(QuestionnaireTranslation translation) {
        this.translation = translation;
    }

    public QuestionnaireDescription getQuestionnaireDescription() {
        return questionnaireDescription;
    }

    public void setQuestionnaireDescription(QuestionnaireDescription questionnaireDescription) {
        this.questionnaireDescription = questionnaireDescription;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public List<Questionnaire> getChildren() {
        return children;
    }

    public void setChildren(List<Questionnaire> children) {
        this.children = children;
    }

    public UserQuestionnaire getUserQuestionnaire() {
        return userQuestionnaire;
    }

    public void setUserQuestionnaire(UserQuestionnaire userQuestionnaire) {
        this.userQuestionnaire = userQuestionnaire;
    }

    public QuestionnaireEvaluation getLatestEvaluation() {
        return latestEvaluation;
    }

    public void setLatestEvaluation(QuestionnaireEvaluation latestEvaluation) {
        this.latestEvaluation = latestEvaluation;
    }

    public Boolean getResultsVisibleToCustomer() {
        return resultsVisibleToCustomer;
    }

    public void setResultsVisibleToCustomer(Boolean resultsVisibleToCustomer) {
        this.resultsVisibleToCustomer = resultsVisibleToCustomer;
    }
}
