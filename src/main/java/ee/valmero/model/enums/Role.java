/*
 * Two roles, USER and PATIENT, with no behaviour of their own.
 */
package ee.valmero.model.enums;

public enum Role {
  USER,
  PATIENT,
}
