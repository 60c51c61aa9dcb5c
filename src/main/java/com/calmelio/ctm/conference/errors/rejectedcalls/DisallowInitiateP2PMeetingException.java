/*
 * Signals a rejected P2P meeting. Each constructor delegates to RejectedCallException, and
 * getMessage returns the same constant regardless of the arguments used.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Point-to-Point not allowed
 */
public final class DisallowInitiateP2PMeetingException extends RejectedCallException 
{
	private static final long serialVersionUID = -2072464279330734696L;

	public DisallowInitiateP2PMeetingException() {
		super();
	}

	public DisallowInitiateP2PMeetingException(String message) {
		super(message);
	}

	public DisallowInitiateP2PMeetingException(Throwable cause) {
		super(cause);
	}

	public DisallowInitiateP2PMeetingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "P2P meetings are not allowed";
	}
}
