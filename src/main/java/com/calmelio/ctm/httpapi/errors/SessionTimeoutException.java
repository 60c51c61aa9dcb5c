/*
 * Exception with error code 1050 and the fixed message Session has been invalidated; its single
 * constructor takes no arguments.
 */
package com.calmelio.ctm.httpapi.errors;

public class SessionTimeoutException extends HttpAPIException
{
    public static final int SESSION_TIMEOUT_ERROR = 1050;
    
	private static final long serialVersionUID = 7375320758560339716L;

	public SessionTimeoutException() {
		super(SESSION_TIMEOUT_ERROR, "Session has been invalidated");
	}

}
