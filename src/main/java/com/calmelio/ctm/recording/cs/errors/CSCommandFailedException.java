/*
 * Checked exception that carries, beside the usual message and cause, the command string whose
 * execution failed. Each constructor stores that string exactly as passed, so it may be null, and
 * getCommand returns it.
 */
package com.calmelio.ctm.recording.cs.errors;

public class CSCommandFailedException
	extends Exception
{
	private static final long serialVersionUID = -1619999832593490463L;

	/**
	 * Set once in every constructor and never reassigned afterwards.
	 */
	private final String command;
	
    public CSCommandFailedException(String command)
    {
        super();
        this.command = command;
    }
    
    public CSCommandFailedException(String message, String command)
    {
        super(message);
        this.command = command;
    }
    
    public CSCommandFailedException(Throwable cause, String command)
    {
        super(cause);
        this.command = command;
    }
    
    public CSCommandFailedException(String message, Throwable cause, String command)
    {
        super(message, cause);
        this.command = command;
    }

	public String getCommand()
	{
		return command;
	}
}
