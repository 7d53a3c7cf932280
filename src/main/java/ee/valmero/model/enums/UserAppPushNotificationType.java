/*
 * Eight notification types, NONE first, with no behaviour attached.
 */
package ee.valmero.model.enums;

public enum UserAppPushNotificationType
{
	NONE,
	PING,
	INCOMING_CALL,
	CUSTOM_CALL_NOTIFICATION,
	NEW_INSTANT_BOOKING_REQUEST,
	NEW_MESSAGE,
	NEW_FAMILY_MESSAGE,
	BOOKING_NOTIFICATION;
}
