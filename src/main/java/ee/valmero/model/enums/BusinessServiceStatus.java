/*
 * States a business service can hold; there are seven constants, and their order sets the
 * ordinals.
 */
package ee.valmero.model.enums;

public enum BusinessServiceStatus {

    INCOMPLETE,
    ACTIVE,
    IN_DEBT,
    BLOCKED,
    CANCELLED,
    COMPLICATED,
    DEACTIVATED

}
