/*
 * Signals a call rejected because an external ISDN endpoint tried to dial in. The constructors
 * only forward to RejectedCallException, and getMessage returns a fixed text instead of any
 * supplied message.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Dial in from an unknown ISDN endpoint is disallowed
 */
public final class DisallowUnknownISDNDialInException extends RejectedCallException 
{
	private static final long serialVersionUID = 940341276946439200L;

	public DisallowUnknownISDNDialInException() {
		super();
	}

	public DisallowUnknownISDNDialInException(String message) {
		super(message);
	}

	public DisallowUnknownISDNDialInException(Throwable cause) {
		super(cause);
	}

	public DisallowUnknownISDNDialInException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "External ISDN endpoint dialing in is forbidden";
	}
}
