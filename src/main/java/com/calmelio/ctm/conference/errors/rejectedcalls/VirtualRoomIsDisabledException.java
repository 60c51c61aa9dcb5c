/*
 * A final rejected-call exception for a call aimed at a disabled virtual room; its parent type
 * lets callers catch it with all rejections.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown if the virtual room is disabled.
 * 
 */

public final class VirtualRoomIsDisabledException extends RejectedCallException
{
	private static final long	serialVersionUID	= 8087881476817895925L;

	public VirtualRoomIsDisabledException()
	{
		super();
	}

	public VirtualRoomIsDisabledException(String message)
	{
		super(message);
	}

	public VirtualRoomIsDisabledException(Throwable cause)
	{
		super(cause);
	}

	public VirtualRoomIsDisabledException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Returns this constant in place of any message supplied at construction.
	 */
	@Override
    public String getMessage()
	{
		return "This virtual room has been disabled in the management system";
	}
}
