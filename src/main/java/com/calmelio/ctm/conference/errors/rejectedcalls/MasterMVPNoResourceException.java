/*
 * Signals a call rejected because the MVP has no ports available, the MVP counterpart of
 * MCUNoResourceException. getMessage returns a fixed text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Media Resource Unavailable (for MVP)
 */
public final class MasterMVPNoResourceException extends RejectedCallException {
	private static final long	serialVersionUID	= -3254147867625274797L;

	public MasterMVPNoResourceException() {
		super();
	}

	public MasterMVPNoResourceException(String message) {
		super(message);
	}

	public MasterMVPNoResourceException(Throwable cause) {
		super(cause);
	}

	public MasterMVPNoResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "There are currently no ports available on the MVP";
	}
}
