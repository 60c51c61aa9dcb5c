package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when the MCU could not find a template for the specified conference ID. This can occur if the service was
 * deleted after synchronization.
 * 
 */

public class NoMatchingTemplateException extends RejectedCallException
{
	private static final long	serialVersionUID	= 7982296122800449141L;

	public NoMatchingTemplateException()
	{
		super();
	}

	public NoMatchingTemplateException(String message)
	{
		super(message);
	}

	public NoMatchingTemplateException(Throwable cause)
	{
		super(cause);
	}

	public NoMatchingTemplateException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Always the same sentence, whatever message was passed to the constructor. It also suggests a
	 * likely cause: a service deleted after synchronization.
	 */
	@Override
    public String getMessage()
	{
		return "The MCU cannot find the template for the conference ID (perhaps the service was deleted after synchronization)";
	}
}
