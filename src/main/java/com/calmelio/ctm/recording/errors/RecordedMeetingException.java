/*
 * Base checked exception for the recording errors package: every other exception in this package
 * extends it, so one catch clause covers them all. Its constructors only forward to Exception.
 */
package com.calmelio.ctm.recording.errors;

public class RecordedMeetingException
    extends Exception
{
	private static final long serialVersionUID = -7443370058984773765L;

	public RecordedMeetingException()
    {
        super();
    }

    public RecordedMeetingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RecordedMeetingException(String message)
    {
        super(message);
    }

    public RecordedMeetingException(Throwable cause)
    {
        super(cause);
    }
}
