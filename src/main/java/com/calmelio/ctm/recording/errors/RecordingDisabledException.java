/*
 * Subclass of RecordedMeetingException with no state of its own, so a handler for the base type
 * also catches it; each of its four constructors forwards message and cause.
 */
package com.calmelio.ctm.recording.errors;

public class RecordingDisabledException
    extends RecordedMeetingException
{
    private static final long serialVersionUID = -7785957702728851213L;

    public RecordingDisabledException()
    {
        super();
    }
    
    public RecordingDisabledException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RecordingDisabledException(String message)
    {
        super(message);
    }

    public RecordingDisabledException(Throwable cause)
    {
        super(cause);
    }
}
