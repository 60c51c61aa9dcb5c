/*
 * Signals an authorization request rejected because it carried no source E.164 address. getMessage
 * returns that fixed text, independent of constructor arguments.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * There is no E.164 number in the source call
 */
public final class NoE164InSourceException extends RejectedCallException 
{
	private static final long serialVersionUID = -7831300583193873102L;

	public NoE164InSourceException() {
		super();
	}

	public NoE164InSourceException(String message) {
		super(message);
	}

	public NoE164InSourceException(Throwable cause) {
		super(cause);
	}

	public NoE164InSourceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "There was no source E.164 address in the authorization request";
	}
}
