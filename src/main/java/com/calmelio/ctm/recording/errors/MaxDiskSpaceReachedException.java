/*
 * Subtype of RecordedMeetingException with no extra fields; its four constructors only pass the
 * message and cause on to the base class.
 */
package com.calmelio.ctm.recording.errors;

public class MaxDiskSpaceReachedException
	extends RecordedMeetingException
{
	private static final long serialVersionUID = -5575498602167590723L;

	public MaxDiskSpaceReachedException()
	{
		super();
	}

	public MaxDiskSpaceReachedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public MaxDiskSpaceReachedException(String message)
	{
		super(message);
	}

	public MaxDiskSpaceReachedException(Throwable cause)
	{
		super(cause);
	}   
}
