/*
 * A final rejected-call exception for a call the management system failed to schedule, caught
 * along with every other RejectedCallException.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when the management system could not schedule this call.
 * 
 */

public final class ScheduleFailedException extends RejectedCallException
{
	private static final long	serialVersionUID	= -148900962939497227L;

	public ScheduleFailedException()
	{
		super();
	}

	public ScheduleFailedException(String message)
	{
		super(message);
	}

	public ScheduleFailedException(Throwable cause)
	{
		super(cause);
	}

	public ScheduleFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Always returns this fixed text, whichever constructor built the exception.
	 */
	@Override
    public String getMessage()
	{
		return "The management system could not schedule this call";
	}
}
