/*
 * Checked exception deriving from RecordedMeetingException, so one handler for the base type also
 * catches it; its four constructors only forward message and cause.
 */
package com.calmelio.ctm.recording.errors;

public class InvalidConferencePasswordException
    extends RecordedMeetingException
{
	private static final long serialVersionUID = -6341511681869141121L;

	public InvalidConferencePasswordException()
    {
        super();
    }

    public InvalidConferencePasswordException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidConferencePasswordException(String message)
    {
        super(message);
    }

    public InvalidConferencePasswordException(Throwable cause)
    {
        super(cause);
    }
}
