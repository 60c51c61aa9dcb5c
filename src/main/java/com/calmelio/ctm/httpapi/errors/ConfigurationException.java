/*
 * Exception carrying the fixed error code 907 for configuration failures; with the no-argument
 * constructor, getMessage falls back to the class's short name.
 */
package com.calmelio.ctm.httpapi.errors;

public class ConfigurationException extends HttpAPIException
{
    public static final int CONFIGURATION_ERROR = 907;
    
	private static final long serialVersionUID = -3795515325713343151L;

	public ConfigurationException()
	{
		super(CONFIGURATION_ERROR);
	}

	public ConfigurationException(String msg)
	{
		super(CONFIGURATION_ERROR, msg);
	}

	public ConfigurationException(String msg, Throwable e)
	{
		super(CONFIGURATION_ERROR, msg, e);
	}
}
