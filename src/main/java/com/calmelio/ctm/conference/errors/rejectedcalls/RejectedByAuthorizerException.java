/*
 * A final rejected-call exception for a call the management system turned down, differing from its
 * parent only in type and reported text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown if the management system rejected the call.
 * 
 */

public final class RejectedByAuthorizerException extends RejectedCallException
{
	private static final long	serialVersionUID	= 1355111075098082699L;

	public RejectedByAuthorizerException()
	{
		super();
	}

	public RejectedByAuthorizerException(String message)
	{
		super(message);
	}

	public RejectedByAuthorizerException(Throwable cause)
	{
		super(cause);
	}

	public RejectedByAuthorizerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Overrides the parent's fixed text with its own; constructor messages do not affect it.
	 */
	@Override
    public String getMessage()
	{
		return "The management system has rejected the call";
	}
}
