/*
 * Adds no fields and carries only the inherited names.
 */
package ee.valmero.model.symptom.checker;

/**
 * One serious piece of evidence named in a triage result.
 */
public class Serious extends InfermedicaNamedEntity {

    private static final long serialVersionUID = 20191202L;
}
