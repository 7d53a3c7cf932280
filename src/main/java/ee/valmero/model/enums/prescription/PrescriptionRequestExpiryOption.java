/*
 * Five expiry choices, DAYS_14 through MONTHS_6. No durations are computed here.
 */
package ee.valmero.model.enums.prescription;

public enum PrescriptionRequestExpiryOption {
  DAYS_14,
  MONTHS_1,
  MONTHS_2,
  MONTHS_3,
  MONTHS_6;
}
