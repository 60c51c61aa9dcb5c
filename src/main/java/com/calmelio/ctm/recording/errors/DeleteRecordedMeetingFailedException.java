/*
 * Checked exception extending RecordedMeetingException, so callers may catch it alone or through
 * the base type; its four constructors only forward message and cause upward.
 */
package com.calmelio.ctm.recording.errors;

public class DeleteRecordedMeetingFailedException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -6625282739331449305L;

	public DeleteRecordedMeetingFailedException()
	{
		super();
	}

	public DeleteRecordedMeetingFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DeleteRecordedMeetingFailedException(String message)
	{
		super(message);
	}

	public DeleteRecordedMeetingFailedException(Throwable cause)
	{
		super(cause);
	}
}
