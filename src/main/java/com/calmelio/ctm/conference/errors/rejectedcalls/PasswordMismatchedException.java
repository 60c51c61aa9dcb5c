/*
 * A final rejected-call exception for a call that gave a wrong password; catching
 * RejectedCallException also catches it.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Thrown when the specified password was not correct.
 * 
 */

public final class PasswordMismatchedException extends RejectedCallException
{
	private static final long	serialVersionUID	= -4951884248060536201L;

	public PasswordMismatchedException()
	{
		super();
	}

	public PasswordMismatchedException(String message)
	{
		super(message);
	}

	public PasswordMismatchedException(Throwable cause)
	{
		super(cause);
	}

	public PasswordMismatchedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * A message passed to a constructor does not change this text; it is always the same constant.
	 */
	@Override
    public String getMessage()
	{
		return "The specified password is incorrect";
	}
}
