/*
 * Exception with error code 1070 for access to functionality the caller is not permitted to use;
 * constructors accept a message, a message and cause, or none.
 */
package com.calmelio.ctm.httpapi.errors;

public class NotAuthorizedException extends HttpAPIException
{
    public static final int NOT_AUTHORIZED_ERROR = 1070;
    
	private static final long serialVersionUID = -7181701691388348475L;

	public NotAuthorizedException(String message, Throwable cause)
	{
		super(NOT_AUTHORIZED_ERROR, message, cause);
	}

	public NotAuthorizedException(String message)
	{
		super(NOT_AUTHORIZED_ERROR, message);
	}
	
	public NotAuthorizedException()
	{
		super(NOT_AUTHORIZED_ERROR, "Not authorized to access requested functionality");
	}
}
