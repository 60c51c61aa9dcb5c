/*
 * Subclass of RecordedMeetingException that adds no state; each of its four constructors passes
 * message and cause unchanged to the superclass.
 */
package com.calmelio.ctm.recording.errors;

public class LockedConferenceException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = 3233960156389350709L;

	public LockedConferenceException()
	{
		super();
	}

	public LockedConferenceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public LockedConferenceException(String message)
	{
		super(message);
	}

	public LockedConferenceException(Throwable cause)
	{
		super(cause);
	}   
}
