/*
 * Signals a call rejected because the MCU has no ports available. getMessage returns that fixed
 * text rather than any message handed to a constructor.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Media Resource Unavailable
 */
public final class MCUNoResourceException extends RejectedCallException {
	private static final long	serialVersionUID	= -7078714147918165821L;

	public MCUNoResourceException() {
		super();
	}

	public MCUNoResourceException(String message) {
		super(message);
	}

	public MCUNoResourceException(Throwable cause) {
		super(cause);
	}

	public MCUNoResourceException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "There are currently no ports available on the MCU";
	}
}
