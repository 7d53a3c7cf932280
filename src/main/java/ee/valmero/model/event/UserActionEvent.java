/*
 * Describes a user action as a kind from the nested enum, an untyped payload, an optional caller
 * string and an optional position, plus a success flag. Only the constructor that takes a boolean
 * sets that flag, so every other constructor leaves it false. The static helper judges
 * contact-selection success from the payload, not from the flag.
 */
package ee.valmero.model.event;

public class UserActionEvent extends ActionEvent
{
	private UserActionEventType actionEventType;
	private Object              data;
	private String              caller;
	/**
	 * Boxed, so it stays null unless the four-argument constructor or setPosition supplies a
	 * value.
	 */
	private Integer             position;
	private boolean             isSuccessful;

	public UserActionEvent(final UserActionEventType actionEventType)
	{
		this.actionEventType = actionEventType;
	}

	public UserActionEvent(final UserActionEventType actionEventType, final boolean isSuccessful)
	{
		this.actionEventType = actionEventType;
		this.isSuccessful = isSuccessful;
	}

	public UserActionEvent(final UserActionEventType actionEventType, final Object data)
	{
		this.actionEventType = actionEventType;
		this.data = data;
	}

	public UserActionEvent(final UserActionEventType actionEventType, final Object data, final String caller, final Integer position)
	{
		this.actionEventType = actionEventType;
		this.data = data;
		this.caller = caller;
		this.position = position;
	}

	/**
	 * Short-circuits on a null event or a null payload before it reads the type, so it never
	 * throws. For example, a CONTACT_SELECTED event built with null data yields false.
	 */
	public static boolean isSuccessfulContactSelectionEvent(final UserActionEvent userActionEvent)
	{
		return (userActionEvent != null && userActionEvent.getData() != null)
			&& userActionEvent.getActionEventType() == UserActionEventType.CONTACT_SELECTED;
	}

	public UserActionEventType getActionEventType()
	{
		return actionEventType;
	}

	public void setActionEventType(final UserActionEventType actionEventType)
	{
		this.actionEventType = actionEventType;
	}

	@Override
	public boolean isSuccessful()
	{
		return isSuccessful;
	}

	public void setSuccessful(final boolean successful)
	{
		isSuccessful = successful;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(final Object data)
	{
		this.data = data;
	}

	public Integer getPosition()
	{
		return position;
	}

	public void setPosition(final Integer position)
	{
		this.position = position;
	}

	public String getCaller()
	{
		return caller;
	}

	public void setCaller(final String caller)
	{
		this.caller = caller;
	}

	public enum UserActionEventType
	{
		CONTACT_SELECTED,
		CHAT_CLOSED,
		MESSAGE_SEND_ACTION,
		MESSAGE_RESEND,
		NEW_BOOKING_INSTANT_REQUEST,
		MEDIA_CAPTURE_PICTURE,
		MEDIA_CAPTURE_VIDEO,
		NEW_BOOKING,
		UPLOAD_FAILED,
		PROFILE_PICTURE_CHANGED,
		MEDIA_UPLOAD_PROGRESS,
		BOOKING_CANCEL;
	}
}
