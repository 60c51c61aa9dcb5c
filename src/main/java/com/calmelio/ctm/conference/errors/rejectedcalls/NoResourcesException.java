package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call. This specific exception is
 * thrown when the MCU could not create the conference because there are no resources available.
 * 
 */

public class NoResourcesException extends RejectedCallException
{
	private static final long	serialVersionUID	= 6190783519457477081L;

	public NoResourcesException()
	{
		super();
	}

	public NoResourcesException(String message)
	{
		super(message);
	}

	public NoResourcesException(Throwable cause)
	{
		super(cause);
	}

	public NoResourcesException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constant text for every instance; the constructor's message is not returned. The
	 * video-specific cases are separate subclasses of RejectedCallException with their own
	 * wording.
	 */
	@Override
    public String getMessage()
	{
		return "The MCU could not create the conference because there are no resources available";
	}
}
