/*
 * Marks a call rejected because no MCU is connected; it only narrows RejectedCallException and
 * replaces the text it reports.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when there are no MCUs connected
 * 
 */

public class NoMCUConnectedException extends RejectedCallException
{
	private static final long	serialVersionUID	= -6530836755245072405L;

	public NoMCUConnectedException()
	{
		super();
	}

	public NoMCUConnectedException(String message)
	{
		super(message);
	}

	public NoMCUConnectedException(Throwable cause)
	{
		super(cause);
	}

	public NoMCUConnectedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The text is fixed, so a message passed to a constructor does not change what this returns.
	 */
	@Override
    public String getMessage()
	{
		return "There are currently no MCUs connected to the management system";
	}
}
