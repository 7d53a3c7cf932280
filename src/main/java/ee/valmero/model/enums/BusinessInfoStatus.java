/*
 * Two-state flag marking business information as active or disabled.
 */
package ee.valmero.model.enums;

public enum BusinessInfoStatus {

    ACTIVE,
    DISABLED

}
