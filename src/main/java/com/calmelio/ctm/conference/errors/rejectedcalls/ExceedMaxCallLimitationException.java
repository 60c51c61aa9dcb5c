/*
 * Signals a call rejected because the meeting already has the maximum number of calls configured
 * in the management system. getMessage returns that fixed text whatever the constructor received.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public final class ExceedMaxCallLimitationException extends RejectedCallException 
{
	private static final long serialVersionUID = -5630029632107568186L;

	public ExceedMaxCallLimitationException() {
		super();
	}

	public ExceedMaxCallLimitationException(String message) {
		super(message);
	}

	public ExceedMaxCallLimitationException(Throwable cause) {
		super(cause);
	}

	public ExceedMaxCallLimitationException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "The meeting has reached the maximum number of calls configured in the management system";
	}
}
