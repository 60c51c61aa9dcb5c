package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * One of a family of exceptions that are thrown to explain the cause of a rejected call. This specific exception is
 * thrown when the MCU could not create the conference because there are no video media processors available.
 * 
 */

public class VideoNoMPException extends RejectedCallException
{
	private static final long	serialVersionUID	= -4401468406633439316L;

	public VideoNoMPException()
	{
		super();
	}

	public VideoNoMPException(String message)
	{
		super(message);
	}

	public VideoNoMPException(Throwable cause)
	{
		super(cause);
	}

	public VideoNoMPException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns fixed text for every instance; a constructor message is not returned. This is a
	 * sibling of VideoNoResourcesException, not a subclass, so catch each one or catch the base
	 * class.
	 */
	@Override
    public String getMessage()
	{
		return "The MCU could not create the conference because there are no video media processors available";
	}
}
