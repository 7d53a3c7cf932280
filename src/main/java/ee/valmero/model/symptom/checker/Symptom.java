/*
 * Adds a string id to the inherited names and holds no other state.
 */
package ee.valmero.model.symptom.checker;

/**
 * A symptom found by search; its id becomes the id of the evidence added for it.
 */
public class Symptom extends InfermedicaNamedEntity {

    private static final long serialVersionUID = 20191202L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
