/*
 * A rejected-call exception raised while services still await synchronization; unlike many of its
 * siblings it is not final, so it can be subclassed further.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when a service needs to be synchronized in the management system.
 * 
 */

public class ServiceNotSynchronizedException extends RejectedCallException
{
	private static final long	serialVersionUID	= 5923050936015453275L;

	public ServiceNotSynchronizedException()
	{
		super();
	}

	public ServiceNotSynchronizedException(String message)
	{
		super(message);
	}

	public ServiceNotSynchronizedException(Throwable cause)
	{
		super(cause);
	}

	public ServiceNotSynchronizedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The returned text is fixed and does not reflect a message passed to a constructor.
	 */
	@Override
    public String getMessage()
	{
		return "Services need to be synchronized in the management system";
	}
}
