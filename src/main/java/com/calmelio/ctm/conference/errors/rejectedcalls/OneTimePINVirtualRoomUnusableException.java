package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when the virtual room is configured to use a one-time PIN but no PIN was specified.
 * 
 */

public class OneTimePINVirtualRoomUnusableException extends RejectedCallException
{
	private static final long	serialVersionUID	= 4314750837947748529L;

	public OneTimePINVirtualRoomUnusableException()
	{
		super();
	}

	public OneTimePINVirtualRoomUnusableException(String message)
	{
		super(message);
	}

	public OneTimePINVirtualRoomUnusableException(Throwable cause)
	{
		super(cause);
	}

	public OneTimePINVirtualRoomUnusableException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constant text regardless of constructor arguments, so the reported message never includes
	 * the room or PIN details passed in.
	 */
	@Override
    public String getMessage()
	{
		return "The virtual room is configured with a one-time PIN, which was not specified";
	}
}
