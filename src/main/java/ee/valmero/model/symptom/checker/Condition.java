/*
 * Adds a string id and an optional triage to the name and common name it inherits.
 */
package ee.valmero.model.symptom.checker;

/**
 * A condition from a diagnosis or from condition search. The results list also uses a Condition
 * that holds only the triage result as its first row.
 */
public class Condition extends InfermedicaNamedEntity {

    private static final long serialVersionUID = 20191202L;

    private String id;
    /**
     * Null on ordinary conditions. Testing it tells the triage-only row apart from real
     * conditions.
     */
    private Triage triage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Triage getTriage() {
        return triage;
    }

    public void setTriage(Triage triage) {
        this.triage = triage;
    }
}
