/*
 * Declares nothing of its own. Its name and common name come from InfermedicaNamedEntity.
 */
package ee.valmero.model.symptom.checker;

/**
 * A risk factor; its common name is asked as a yes / no / don't know question.
 */
public class RiskFactor extends InfermedicaNamedEntity {

    private static final long serialVersionUID = 20191202L;
}
