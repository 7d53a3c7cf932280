/*
 * A serializable pair of values: id is the machine value of the option and label is the text shown
 * to the user.
 */
package ee.valmero.model.symptom.checker;

import java.io.Serializable;

/**
 * One answer option of a question item, e.g. id "present" with label "Yes".
 */
public class Choice implements Serializable {

    private static final long serialVersionUID = 20191202L;

    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
