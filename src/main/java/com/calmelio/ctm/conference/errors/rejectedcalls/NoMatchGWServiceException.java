/*
 * A final rejected-call exception for a call that matched no gateway service; it adds nothing to
 * its parent but its own fixed message.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when there is no matching gateway service.
 * 
 */

public final class NoMatchGWServiceException extends RejectedCallException
{
	private static final long serialVersionUID = -2421153071662118928L;

	public NoMatchGWServiceException()
	{
		super();
	}

	public NoMatchGWServiceException(String message)
	{
		super(message);
	}

	public NoMatchGWServiceException(Throwable cause)
	{
		super(cause);
	}

	public NoMatchGWServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Always returns this constant, whatever message a constructor received.
	 */
	@Override
    public String getMessage()
	{
		return "No matching gateway service";
	}
}
