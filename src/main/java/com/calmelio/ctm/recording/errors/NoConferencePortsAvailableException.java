/*
 * Checked exception extending RecordedMeetingException so that it can be caught separately or with
 * its siblings; its four constructors simply forward message and cause.
 */
package com.calmelio.ctm.recording.errors;

public class NoConferencePortsAvailableException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -7402450067006052122L;

	public NoConferencePortsAvailableException()
    {
        super();
    }

    public NoConferencePortsAvailableException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NoConferencePortsAvailableException(String message)
    {
        super(message);
    }

    public NoConferencePortsAvailableException(Throwable cause)
    {
        super(cause);
    }   
}
