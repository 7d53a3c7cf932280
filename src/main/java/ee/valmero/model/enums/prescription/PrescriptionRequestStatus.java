/*
 * Two request outcomes, COMPLETED or DECLINED, with no behaviour.
 */
package ee.valmero.model.enums.prescription;

public enum PrescriptionRequestStatus {
  COMPLETED,
  DECLINED;
}
