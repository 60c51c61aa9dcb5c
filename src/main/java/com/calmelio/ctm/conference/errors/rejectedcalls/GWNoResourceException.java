/*
 * Signals a call rejected because the gateway is out of resources. The constructors delegate to
 * RejectedCallException, and getMessage always returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Gateway Resource Unavailable
 */
public final class GWNoResourceException extends RejectedCallException 
{
	private static final long serialVersionUID = 108178355229397618L;

	public GWNoResourceException() {
		super();
	}

	public GWNoResourceException(String message) {
		super(message);
	}

	public GWNoResourceException(Throwable cause) {
		super(cause);
	}

	public GWNoResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage(){
		return "Gateway is out of resources";
	}
}
