/*
 * Checked exception deriving from RecordedMeetingException, catchable on its own or through the
 * base type; its four constructors only pass message and cause upward.
 */
package com.calmelio.ctm.recording.errors;

public class RecordingAlreadyInProgressException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -8076281554208063758L;

	public RecordingAlreadyInProgressException()
	{
		super();
	}

	public RecordingAlreadyInProgressException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecordingAlreadyInProgressException(String message)
	{
		super(message);
	}

	public RecordingAlreadyInProgressException(Throwable cause)
	{
		super(cause);
	}   
}
