/*
 * Four request reasons, EXPIRED, LOST, FINISHED or OTHER, with no behaviour.
 */
package ee.valmero.model.enums.prescription;

public enum PrescriptionRequestReasonOption {
  EXPIRED,
  LOST,
  FINISHED,
  OTHER;
}
