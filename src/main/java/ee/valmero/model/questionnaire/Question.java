/*
 * Combines the backend's definition of a question (texts, answer type, answer options, trigger
 * answer) with the local answering state (selected index and typed text). The local state starts
 * empty: selected is -1 and freeTextAnswer is null.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

import java.util.List;

/**
 * One question of a questionnaire. answerType "TEXT" marks a free text question. selected is the
 * index into answers chosen on this device, -1 while unanswered; freeTextAnswer holds typed text.
 * Both are kept when a questionnaire is cached locally.
 */
public class Question extends BaseEntity {
    private static final long serialVersionUID = 20201019L;

    private String defaultText;
    private QuestionnaireTranslation translation;
    /**
     * A plain string compared as text, with "TEXT" as the marker for free text questions.
     */
    private String answerType;
    private List<Answer> answers;
    /**
     * The answer of an earlier question that brings up this question; such questions are optional.
     */
    private Answer triggerAnswer;
    /**
     * An index into answers, where a valid choice runs from 0 to answers.size() - 1. With three
     * answers, picking the second stores 1. Reset it whenever answers is replaced, because an old
     * index may point past the end of the new list.
     */
    private int selected = -1;
    private String freeTextAnswer;

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public QuestionnaireTranslation getTranslation() {
        return translation;
    }

    public void setTranslation(QuestionnaireTranslation translation) {
        this.translation = translation;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public Answer getTriggerAnswer() {
        return triggerAnswer;
    }

    public void setTriggerAnswer(Answer triggerAnswer) {
        this.triggerAnswer = triggerAnswer;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getFreeTextAnswer() {
        return freeTextAnswer;
    }

    public void setFreeTextAnswer(String freeTextAnswer) {
        this.freeTextAnswer = freeTextAnswer;
    }
}
