package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call. This specific exception is
 * thrown when there are no MCUs that are online.
 * 
 */

public class NoMCUOnlineException extends RejectedCallException
{
	private static final long	serialVersionUID	= 2167802160086487336L;

	public NoMCUOnlineException()
	{
		super();
	}

	public NoMCUOnlineException(String message)
	{
		super(message);
	}

	public NoMCUOnlineException(Throwable cause)
	{
		super(cause);
	}

	public NoMCUOnlineException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns the same fixed text for every instance; a message given to a constructor does not
	 * change what this method reports.
	 */
	@Override
    public String getMessage()
	{
		return "There are currently no MCUs online";
	}
}
