/*
 * A final rejected-call exception for a call whose organization could not be found, distinguished
 * from other rejections only by type and fixed text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown if the organization is not found.
 * 
 */

public final class NoOrganizationFoundException extends RejectedCallException
{
	private static final long	serialVersionUID	= -151735482401277215L;

	public NoOrganizationFoundException()
	{
		super();
	}

	public NoOrganizationFoundException(String message)
	{
		super(message);
	}

	public NoOrganizationFoundException(Throwable cause)
	{
		super(cause);
	}

	public NoOrganizationFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns the same text whatever message was given to a constructor.
	 */
	@Override
    public String getMessage()
	{
		return "The appropriate organization has not been found";
	}
}
