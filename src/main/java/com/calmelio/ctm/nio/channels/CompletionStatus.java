package com.calmelio.ctm.nio.channels;

/**
 * 
 * This class indicates completion status of asynchronous operation (such as read
 * or write)
 * 
 */
public class CompletionStatus 
{

	/**
	 * flag indicating that operation was completed
	 */
	private boolean completed;
	
	/**
	 * failure cause.
	 */
	private Throwable error;
	
	/**
	 * complete operation - no errors.
	 */
	public void complete() 
	{
		completed = true;
		// Clears any error from an earlier completeWithError, so only the latest outcome counts.
		error = null;
	}
	
	/**
	 * complete operation with error.
	 */
	public void completeWithError(Throwable error) 
	{
		// The status still reads as completed, so callers tell failure from success by getError().
		completed = true;
		this.error = error;
	}
	
	/**
	 * checks, if operation is complete.
	 */
	public boolean isCompleted() 
	{
		return completed;
	}
	
	/**
	 * gets error.
	 */
	public Throwable getError() 
	{
		return error;
	}
	
	/**
	 * resets to original state.
	 */
	public void reset() 
	{
		completed = false;
		error = null;
	}
}
