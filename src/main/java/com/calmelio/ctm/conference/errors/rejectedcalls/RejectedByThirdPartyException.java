/*
 * A final rejected-call exception for a call that a third party refused; it only specialises
 * RejectedCallException and its reported text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when a third party rejects the call.
 * 
 */

public final class RejectedByThirdPartyException extends RejectedCallException
{
	private static final long	serialVersionUID	= -7279826341871014084L;

	public RejectedByThirdPartyException()
	{
		super();
	}

	public RejectedByThirdPartyException(String message)
	{
		super(message);
	}

	public RejectedByThirdPartyException(Throwable cause)
	{
		super(cause);
	}

	public RejectedByThirdPartyException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The result is constant, so any message given at construction does not appear here.
	 */
	@Override
    public String getMessage()
	{
		return "The call was rejected by a third party";
	}

}
