/*
 * Holds one row for the details list as a flat set of optional fields. A row's kind is not stored
 * in any single field, so code that renders a row tells its kind from which fields are set: title,
 * then condition, then questionNumber, then the item fields. Unlike the other symptom checker
 * models it is neither Serializable nor an entity, so it cannot be passed where Serializable is
 * required.
 */
package ee.valmero.model.symptom.checker;

import java.util.List;

/**
 * One row of the interview details list. A row is a section title (title set), a plain text
 * entry, a condition (condition true, with probability and its formatted value), a question
 * (questionNumber set) or one answered item of the question before it (id, names, choices).
 */
public class InterviewResultItem {

    private String id;
    private String title;
    private String text;
    /**
     * The display form of probability. The two values are set separately, and nothing keeps them
     * in step.
     */
    private String value;
    private Double probability;
    /**
     * Primitive boolean, so it defaults to false. A row counts as a condition only when this is
     * set to true explicitly.
     */
    private boolean condition;
    private String name;
    private String commonName;
    /**
     * Boxed Integer that stays null on every row that is not a question, which is how a question
     * row is told apart from the rest.
     */
    private Integer questionNumber;
    private String type;
    /**
     * Null on rows that are not answered items. Check it before iterating.
     */
    private List<Choice> choices;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }

    public boolean isCondition() {
        return condition;
    }

    public void setCondition(boolean condition) {
        this.condition = condition;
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

    public Integer getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(Integer questionNumber) {
        this.questionNumber = questionNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }
}
