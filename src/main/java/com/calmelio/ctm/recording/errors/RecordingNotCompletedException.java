/*
 * Checked exception extending RecordedMeetingException with no added state; each of its four
 * constructors passes message and cause unchanged to the base class.
 */
package com.calmelio.ctm.recording.errors;

public class RecordingNotCompletedException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = 5942551280128180850L;

	public RecordingNotCompletedException()
	{
		super();
	}

	public RecordingNotCompletedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecordingNotCompletedException(String message)
	{
		super(message);
	}

	public RecordingNotCompletedException(Throwable cause)
	{
		super(cause);
	}   
}
