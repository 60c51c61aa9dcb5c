package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call. This specific exception is
 * thrown when the MCU could not create the conference because there are no video processing resources available.
 * 
 */

public class VideoNoResourcesException extends RejectedCallException
{
	private static final long	serialVersionUID	= 740109271803044056L;

	public VideoNoResourcesException()
	{
		super();
	}

	public VideoNoResourcesException(String message)
	{
		super(message);
	}

	public VideoNoResourcesException(Throwable cause)
	{
		super(cause);
	}

	public VideoNoResourcesException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Fixed wording regardless of constructor arguments. It extends RejectedCallException
	 * directly, so catching NoResourcesException does not catch it.
	 */
	@Override
    public String getMessage()
	{
		return "The MCU could not create the conference because there are no video processing resources available";
	}
}
