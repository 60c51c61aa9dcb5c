/*
 * Exception tagged with error code 1 for internal server failures.
 */
package com.calmelio.ctm.httpapi.errors;

public class InternalServerErrorException extends HttpAPIException
{
	private static final long serialVersionUID = -4796149534641080855L;

	public static final int INTERNAL_SERVER_ERROR = 1;

	public InternalServerErrorException(String msg, Throwable e) 
	{
		super(INTERNAL_SERVER_ERROR, msg, e);
	}

	public InternalServerErrorException(String msg) 
	{
		super(INTERNAL_SERVER_ERROR, msg);
	}

	/**
	 * No message is set, so getMessage returns the short class name InternalServerErrorException.
	 */
	public InternalServerErrorException() 
	{
		super(INTERNAL_SERVER_ERROR);
	}
}
