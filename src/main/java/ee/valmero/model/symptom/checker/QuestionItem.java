/*
 * Holds one asked-about item with its answer options and the user's tick, and has accessors only.
 */
package ee.valmero.model.symptom.checker;

import java.util.List;

/**
 * One item of a symptom checker question, i.e. a symptom or risk factor being asked about. Its
 * id (or remoteId) becomes the evidence id; selected is 1 when the user ticked it in a
 * group_multiple question.
 */
public class QuestionItem extends InfermedicaNamedEntity {

    private static final long serialVersionUID = 20191202L;

    private String id;
    /**
     * Used in place of id on locally built items. Code that takes the evidence id reads whichever
     * of the two is set.
     */
    private String remoteId;
    private List<Choice> choices;
    /**
     * Primitive int, so it starts at 0, meaning unticked. Unlike Question.selected, it has no -1
     * unanswered state.
     */
    private int selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
