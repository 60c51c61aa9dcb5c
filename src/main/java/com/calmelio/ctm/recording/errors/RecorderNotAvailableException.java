/*
 * Subclass of RecordedMeetingException holding no extra data; each of its four constructors passes
 * message and cause unchanged to the base class.
 */
package com.calmelio.ctm.recording.errors;

public class RecorderNotAvailableException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -7834861090013025349L;

	public RecorderNotAvailableException()
	{
		super();
	}

	public RecorderNotAvailableException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecorderNotAvailableException(String message)
	{
		super(message);
	}

	public RecorderNotAvailableException(Throwable cause)
	{
		super(cause);
	}
}
