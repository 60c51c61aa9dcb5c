package com.calmelio.ctm.conference.errors.rejectedcalls;

import com.calmelio.ctm.conference.errors.ConferenceException;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call, when the reason for the
 * rejection is not known. This is the base exception class for all rejected call exceptions.
 * <p>
 * If the reason is known, one of the RejectedCallException derivatives will be thrown.
 * </p>
 * 
 */

public class RejectedCallException extends ConferenceException
{
	private static final long	serialVersionUID	= 1034612002634339805L;

	public RejectedCallException()
	{
		super();
	}

	public RejectedCallException(String message)
	{
		super(message);
	}

	public RejectedCallException(Throwable cause)
	{
		super(cause);
	}

	public RejectedCallException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Subclasses that override this report their own text; otherwise callers see this gatekeeper
	 * wording. The constructor's message is never returned by this method.
	 */
	@Override
    public String getMessage()
	{
		return "The gatekeeper has rejected the call";
	}

}
