/*
 * Signals a call rejected because the gateway is unavailable, as distinct from
 * GWNoResourceException, which reports it out of resources. getMessage returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Gateway Unavailable
 */
public final class GWUnavailableException extends RejectedCallException 
{
	private static final long serialVersionUID = 3300677888340352819L;

	public GWUnavailableException() {
		super();
	}

	public GWUnavailableException(String message) {
		super(message);
	}

	public GWUnavailableException(Throwable cause) {
		super(cause);
	}

	public GWUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "The gateway is unavailable";
	}
}
