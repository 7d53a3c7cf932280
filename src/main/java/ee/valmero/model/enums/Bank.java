/*
 * Renaming a constant changes the value sent to the backend.
 */
package ee.valmero.model.enums;

/**
 * Bank chosen for a bank-link payment; sent to the backend by name.
 */
public enum Bank {
    SWEDBANK,
    SEB,
    LHV
}
