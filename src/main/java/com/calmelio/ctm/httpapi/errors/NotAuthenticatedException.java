/*
 * Exception with error code 1060 for requests made without authentication; callers may pass their
 * own message and cause, or take the default text.
 */
package com.calmelio.ctm.httpapi.errors;

public class NotAuthenticatedException extends HttpAPIException
{
    public static final int NOT_AUTHENTICATED_ERROR = 1060;
    
	private static final long serialVersionUID = -8432596250255134242L;

	public NotAuthenticatedException(String message, Throwable cause)
	{
		super(NOT_AUTHENTICATED_ERROR, message, cause);
	}

	public NotAuthenticatedException(String message)
	{
		super(NOT_AUTHENTICATED_ERROR, message);
	}
	
	/**
	 * Default message used when no detail is supplied.
	 */
	public NotAuthenticatedException()
	{
		super(NOT_AUTHENTICATED_ERROR, "Authentication is required to access requested functionality");
	}

}
