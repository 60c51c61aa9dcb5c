/*
 * Exception with error code 2 whose constructors all build the message from the parameter name,
 * optionally adding details in parentheses and a cause.
 */
package com.calmelio.ctm.httpapi.errors;

public class InvalidParameterException extends HttpAPIException
{
    public static final int INVALID_PARAMETER_ERROR = 2;
    
	private static final long serialVersionUID = 4665863275336207215L;

	public InvalidParameterException(String name)
	{
		super(INVALID_PARAMETER_ERROR, "Parameter " + name + " has an incorrect value");
	}
	
	/**
	 * For name "port" and details "must be positive", the message reads: Parameter port has an
	 * incorrect value (must be positive).
	 */
	public InvalidParameterException(String name, String details)
	{
		super(INVALID_PARAMETER_ERROR, "Parameter " + name + " has an incorrect value (" + details  + ")");
	}
	
	public InvalidParameterException(String name, Throwable e)
	{
		super(INVALID_PARAMETER_ERROR, "Parameter " + name + " has an incorrect value", e);
	}
	
	public InvalidParameterException(String name, String details, Throwable e)
	{
		super(INVALID_PARAMETER_ERROR, "Parameter " + name + " has an incorrect value (" + details  + ")", e);
	}
}
