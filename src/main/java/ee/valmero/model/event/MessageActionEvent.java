/*
 * Holds one message action kind, a success flag and an untyped payload for consumers to inspect.
 * The nested enum lists the nine kinds, and the setters allow each field to be changed after
 * construction.
 */
package ee.valmero.model.event;

public class MessageActionEvent extends ActionEvent
{
	private MessageActionEventType actionEventType;
	private boolean                isSuccessful;
	private Object                 data;

	public MessageActionEvent(final MessageActionEventType actionEventType)
	{
		this.actionEventType = actionEventType;
		// An event built from a type alone counts as successful.
		this.isSuccessful = true;
	}

	public MessageActionEvent(final MessageActionEventType actionEventType, final boolean isSuccessful)
	{
		// Chains to set the type and the true default, then overwrites the flag with the given
		// value.
		this(actionEventType);
		this.isSuccessful = isSuccessful;
	}

	/**
	 * Does not chain, so an event built with a payload starts with isSuccessful false.
	 */
	public MessageActionEvent(final MessageActionEventType actionEventType, final Object data)
	{
		this.actionEventType = actionEventType;
		this.data = data;
	}

	public MessageActionEventType getActionEventType()
	{
		return actionEventType;
	}

	public void setActionEventType(final MessageActionEventType actionEventType)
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

	public enum MessageActionEventType
	{
		AUDIO_PLAYBACK,
		CANCEL_AUDIO_LOADING,
		UPLOADED_MESSAGE,
		NEW_MESSAGE_PUSH,
		LOCAL_DATA_SHOULD_BE_RELOADED,
		RESEND_MESSAGE_CONFIRM,
		RESEND_MESSAGE,
		MEDIA_UPLOAD_COMPLETE,
		MEDIA_UPLOAD_PROGRESS,

	}
}
