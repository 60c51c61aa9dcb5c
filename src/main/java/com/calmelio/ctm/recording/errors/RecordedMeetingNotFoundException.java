/*
 * Subtype of RecordedMeetingException with no fields of its own; each of its four constructors
 * forwards message and cause to the base class unchanged.
 */
package com.calmelio.ctm.recording.errors;

public class RecordedMeetingNotFoundException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -6715490167659209755L;

	public RecordedMeetingNotFoundException()
	{
		super();
	}

	public RecordedMeetingNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecordedMeetingNotFoundException(String message)
	{
		super(message);
	}

	public RecordedMeetingNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
