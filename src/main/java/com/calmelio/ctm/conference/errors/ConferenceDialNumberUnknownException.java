/*
 * Reports that no conference matches the dialed number, with a fixed user-facing message.
 */
package com.calmelio.ctm.conference.errors;

/**
 * The number that has been dialed does not exist
 */
public class ConferenceDialNumberUnknownException extends ConferenceException {

	public ConferenceDialNumberUnknownException() {
		super();
	}

	/**
	 * The field sits between constructors but is static, so its position has no effect on
	 * construction.
	 */
	private static final long	serialVersionUID	= -6479974238678783218L;

	public ConferenceDialNumberUnknownException(String message) {
		super(message);
	}

	public ConferenceDialNumberUnknownException(Throwable cause) {
		super(cause);
	}

	public ConferenceDialNumberUnknownException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Always this sentence; with no-argument construction, toString also falls back to it
		// because no message was stored.
		return "Conference with number that has been dialed does not exist";
	}
}
