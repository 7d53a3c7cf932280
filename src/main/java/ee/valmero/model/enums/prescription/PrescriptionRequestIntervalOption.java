/*
 * Five interval bands, UP_TO_7_DAYS through UP_TO_INFINITY. Nothing here computes day counts.
 */
package ee.valmero.model.enums.prescription;

public enum PrescriptionRequestIntervalOption {
  UP_TO_7_DAYS,
  UP_TO_14_DAYS,
  UP_TO_30_DAYS,
  UP_TO_180_DAYS,
  UP_TO_INFINITY;
}
