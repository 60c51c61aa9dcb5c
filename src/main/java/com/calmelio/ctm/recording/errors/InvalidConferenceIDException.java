/*
 * Subtype of RecordedMeetingException with no fields of its own; each of its four constructors
 * simply forwards message and cause to the base class.
 */
package com.calmelio.ctm.recording.errors;

public class InvalidConferenceIDException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = 8107956347290967431L;

	public InvalidConferenceIDException()
	{
		super();
	}

	public InvalidConferenceIDException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InvalidConferenceIDException(String message)
	{
		super(message);
	}

	public InvalidConferenceIDException(Throwable cause)
	{
		super(cause);
	}
}
