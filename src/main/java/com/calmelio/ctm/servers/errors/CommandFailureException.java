/*
 * Signals a failed server control command and keeps the command's return value beside the message
 * and optional cause, so handlers of ServerControlException can still read it.
 */
package com.calmelio.ctm.servers.errors;

/**
 * general exception class for errors in executing server control commands
 */
public class CommandFailureException extends ServerControlException {

	private static final long serialVersionUID = -4052303818633173996L;
	
	private String returnValue;

	public CommandFailureException(String returnValue, String message) {
		super(message);
		this.returnValue = returnValue;
	}

	public CommandFailureException(String returnValue, String message, Throwable throwable) {
		super(message, throwable);
		this.returnValue = returnValue;
	}

	public String getReturnValue(){
		return returnValue;
	}
}
