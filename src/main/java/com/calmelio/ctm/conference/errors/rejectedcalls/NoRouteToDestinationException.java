package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when a routing number was specified but there is no route to the destination.
 * 
 */

public final class NoRouteToDestinationException extends RejectedCallException
{
	private static final long	serialVersionUID	= -2443143418108262256L;

	public NoRouteToDestinationException()
	{
		super();
	}

	public NoRouteToDestinationException(String message)
	{
		super(message);
	}

	public NoRouteToDestinationException(Throwable cause)
	{
		super(cause);
	}

	public NoRouteToDestinationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Always returns this text, even when a message was supplied, so it does not name the routing
	 * number or destination that failed.
	 */
	@Override
    public String getMessage()
	{
		return "A routing number was specified, but there is no route to the destination";
	}
}
