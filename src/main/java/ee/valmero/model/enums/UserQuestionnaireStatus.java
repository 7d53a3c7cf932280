/*
 * Two questionnaire states, INCOMPLETE and COMPLETED, with no behaviour.
 */
package ee.valmero.model.enums;

public enum UserQuestionnaireStatus {
  INCOMPLETE,
  COMPLETED;

}
