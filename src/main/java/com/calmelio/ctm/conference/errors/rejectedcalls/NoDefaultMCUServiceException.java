/*
 * Signals a call rejected because the management system has no default service defined. The class
 * is final, its constructors delegate to RejectedCallException, and getMessage returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The default MCU service was not selected or is not defined
 */
public final class NoDefaultMCUServiceException extends RejectedCallException 
{
	private static final long serialVersionUID = 5095103592610940191L;

	public NoDefaultMCUServiceException() {
		super();
	}

	public NoDefaultMCUServiceException(String message) {
		super(message);
	}

	public NoDefaultMCUServiceException(Throwable cause) {
		super(cause);
	}

	public NoDefaultMCUServiceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "The management system does not have a default service defined";
	}
}
