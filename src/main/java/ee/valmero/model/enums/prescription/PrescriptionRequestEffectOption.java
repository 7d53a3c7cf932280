/*
 * Three effect answers, GOOD, UNDETERMINED or INEFFECTIVE, with no behaviour.
 */
package ee.valmero.model.enums.prescription;

public enum PrescriptionRequestEffectOption {
  GOOD,
  UNDETERMINED,
  INEFFECTIVE;
}
