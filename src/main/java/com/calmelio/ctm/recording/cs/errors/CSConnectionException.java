/*
 * Plain checked exception for connection failures, whose four constructors pass message and cause
 * straight to Exception without adding any state of their own.
 */
package com.calmelio.ctm.recording.cs.errors;

public class CSConnectionException
	extends Exception
{
	private static final long serialVersionUID = -3756458405255980607L;

	public CSConnectionException()
    {
        super();
    }
    
    public CSConnectionException(String message)
    {
        super(message);
    }
    
    public CSConnectionException(Throwable cause)
    {
        super(cause);
    }
    
    public CSConnectionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
