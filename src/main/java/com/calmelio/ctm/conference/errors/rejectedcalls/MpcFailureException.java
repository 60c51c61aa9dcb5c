package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Exception thrown when there has been a video media processor failure on the MCU
 */
public class MpcFailureException extends RejectedCallException {
	/**
	 * The serial version is 1 rather than a generated value, and it must still stay fixed.
	 */
	private static final long	serialVersionUID	= 1L;

	public MpcFailureException() {
		super();
	}

	public MpcFailureException(String message) {
		super(message);
	}

	public MpcFailureException(Throwable cause) {
		super(cause);
	}

	public MpcFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constant text that ignores constructor input.
	 */
	@Override
	public String getMessage() {
		return "There has been a video media processor failure on the MCU";
	}

}
