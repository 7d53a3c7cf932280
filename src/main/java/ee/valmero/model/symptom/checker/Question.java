/*
 * Holds one symptom checker question together with the user's current answer in selected. The same
 * object is read from the symptom checker as part of a Diagnosis and then updated while the user
 * answers.
 */
package ee.valmero.model.symptom.checker;

import java.util.List;

/**
 * A symptom checker question. type is "single", "group_single", "group_multiple" or the local
 * "group_multiple_title". selected is -1 while unanswered; for "single" 0, 1 and 2 mean present,
 * absent and unknown, for "group_single" it is an index into items. Questions built locally carry
 * the evidence id in remoteId instead of items.
 */
public class Question extends InfermedicaBaseEntity {

    private static final long serialVersionUID = 20191202L;

    private String type;
    private String text;
    private String name;
    /**
     * Null on questions that come from the symptom checker. Test it first, because a locally built
     * question may have no items to iterate.
     */
    private String remoteId;
    private List<QuestionItem> items;
    /**
     * Starts at -1 so an unanswered question differs from index 0, which is a real answer. For
     * example, 0 on a single question means present, so 0 cannot also mean unanswered.
     */
    private int selected = -1;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public List<QuestionItem> getItems() {
        return items;
    }

    public void setItems(List<QuestionItem> items) {
        this.items = items;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
