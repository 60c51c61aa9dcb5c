/*
 * Signals a call rejected because dialing in to a conference is forbidden. All four constructors
 * hand their arguments to RejectedCallException, and getMessage returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * User dial in is disallow
 */
public final class DisallowDialInException extends RejectedCallException 
{
	private static final long serialVersionUID = 1167466322474000249L;

	public DisallowDialInException() {
		super();
	}

	public DisallowDialInException(String message) {
		super(message);
	}

	public DisallowDialInException(Throwable cause) {
		super(cause);
	}

	public DisallowDialInException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "Dialing in to a conference is forbidden";
	}
}
