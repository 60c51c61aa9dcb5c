/*
 * Subtype of RecordedMeetingException that holds no extra fields; its four constructors simply
 * hand the message and cause on to the superclass.
 */
package com.calmelio.ctm.recording.errors;

public class RecordingLimitExceededException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -598695878297383283L;

	public RecordingLimitExceededException()
	{
		super();
	}

	public RecordingLimitExceededException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecordingLimitExceededException(String message)
	{
		super(message);
	}

	public RecordingLimitExceededException(Throwable cause)
	{
		super(cause);
	}
}
