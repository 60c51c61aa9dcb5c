/*
 * Subtype of RecordedMeetingException that adds no fields; its four constructors just forward the
 * message and cause on to the superclass.
 */
package com.calmelio.ctm.recording.errors;

public class RecorderNotConfiguredException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -7270559137972113361L;

	public RecorderNotConfiguredException()
	{
		super();
	}

	public RecorderNotConfiguredException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RecorderNotConfiguredException(String message)
	{
		super(message);
	}

	public RecorderNotConfiguredException(Throwable cause)
	{
		super(cause);
	}   
}
