/*
 * Thirteen key constants. value() returns toString(), which is the constant name because nothing
 * here overrides toString.
 */
package ee.valmero.model.enums;

public enum UserAppPushNotificationExtraKeys
{
	CREATED,
	TYPE,
	CALL_FIRSTNAME,
	CALL_LASTNAME,
	CALL_ENDPOINT,
	USER_ID,
	AUTHOR,
	CONTENT_ID,
	IS_VOICE,
	CHAT_ID,
	MESSAGE,
	CHAT_POST_TYPE,
	BOOKING_STATUS;

	public String value()
	{
		return this.toString();
	}
}
