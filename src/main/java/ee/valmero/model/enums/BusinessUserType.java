/*
 * Roles a user can hold toward a business, three in all.
 */
package ee.valmero.model.enums;

public enum BusinessUserType {
    BUSINESS_CLIENT,
    SERVICE_OWNER,
    SERVICE_PROVIDER

}
