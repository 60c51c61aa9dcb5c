/*
 * Subclass of RecordedMeetingException that holds no state of its own; each of its four
 * constructors hands message and cause directly to the superclass unchanged.
 */
package com.calmelio.ctm.recording.errors;

public class NotEnoughDiskSpaceException
	extends RecordedMeetingException
{
    private static final long serialVersionUID = -8702838591544267852L;

    public NotEnoughDiskSpaceException()
    {
        super();
    }
    
    public NotEnoughDiskSpaceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public NotEnoughDiskSpaceException(String message)
    {
        super(message);
    }

    public NotEnoughDiskSpaceException(Throwable cause)
    {
        super(cause);
    }   
}
