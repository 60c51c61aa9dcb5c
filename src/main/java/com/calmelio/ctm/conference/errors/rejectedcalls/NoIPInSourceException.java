/*
 * Signals an authorization request rejected because it carried no source IP address, the IP
 * counterpart of NoE164InSourceException. getMessage returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * There is no IP in the source call
 */
public final class NoIPInSourceException extends RejectedCallException 
{
	private static final long serialVersionUID = 6287286479117207774L;

	public NoIPInSourceException() {
		super();
	}

	public NoIPInSourceException(String message) {
		super(message);
	}

	public NoIPInSourceException(Throwable cause) {
		super(cause);
	}

	public NoIPInSourceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "There was no source IP address in the authorization request";
	}
}
