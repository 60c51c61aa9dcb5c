/*
 * Exception with error code 4 for configuration changes awaiting restart; the no-argument
 * constructor supplies a default message, the other takes a custom one.
 */
package com.calmelio.ctm.httpapi.errors;

public class RestartRequiredException extends HttpAPIException
{
    public static final int RESTART_REQUIRED_ERROR = 4;
    
	private static final long serialVersionUID = 200944354600839259L;

	public RestartRequiredException()
	{
		super(RESTART_REQUIRED_ERROR, "There are some pending changes to system configuration which require system restart");
	}

	public RestartRequiredException(String msg)
	{
		super(RESTART_REQUIRED_ERROR, msg);
	}
}
