/*
 * Exception signalling a failed login with error code 1080; the no-argument constructor supplies
 * the default message "Invalid credentials", while the others take a message and optional cause.
 */
package com.calmelio.ctm.httpapi.errors;

public class LoginFailedException extends HttpAPIException
{
    public static final int LOGIN_FAILED_ERROR = 1080;
    
	private static final long serialVersionUID = -7181701691388348475L;

	public LoginFailedException(String message, Throwable cause)
	{
		super(LOGIN_FAILED_ERROR, message, cause);
	}

	public LoginFailedException(String message)
	{
		super(LOGIN_FAILED_ERROR, message);
	}
	
	public LoginFailedException()
	{
		super(LOGIN_FAILED_ERROR, "Invalid credentials");
	}

}
