/*
 * Signals a call rejected because the gatekeeper has reached its call capacity. The constructors
 * delegate to RejectedCallException unchanged. Unlike most classes here it is not final, so a
 * subclass could override getMessage.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Indicates call is failed because gatekeeper has reached its capacity.<br>
 */
public class GatekeeperCallCapFullException extends RejectedCallException 
{

	private static final long serialVersionUID = 554105664801354809L;

	public GatekeeperCallCapFullException() {
		super();
	}

	public GatekeeperCallCapFullException(String message) {
		super(message);
	}

	public GatekeeperCallCapFullException(Throwable cause) {
		super(cause);
	}

	public GatekeeperCallCapFullException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	
	@Override
	public String getMessage(){
		return "The gatekeeper call capacity is full and there are no more calls allowed";
	}
}
