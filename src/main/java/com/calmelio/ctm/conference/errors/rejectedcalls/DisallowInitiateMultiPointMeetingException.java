/*
 * Signals a call rejected because group calls are disabled in the management system.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Multipoint not allowed
 */
public final class DisallowInitiateMultiPointMeetingException extends RejectedCallException 
{
	private static final long serialVersionUID = 7476253723465216080L;

	public DisallowInitiateMultiPointMeetingException() {
		super();
	}

	public DisallowInitiateMultiPointMeetingException(String message) {
		super(message);
	}

	public DisallowInitiateMultiPointMeetingException(Throwable cause) {
		super(cause);
	}


	public DisallowInitiateMultiPointMeetingException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Returns this constant whatever message the instance was built with. The class is final, so
	 * no subclass can change it.
	 */
	@Override
	public String getMessage(){
		return "Group calls are disabled in the management system";
	}
}
