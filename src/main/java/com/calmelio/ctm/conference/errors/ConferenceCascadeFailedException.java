/*
 * Reports that a cascade could not be established because the MCU did not respond.
 */
package com.calmelio.ctm.conference.errors;

/**
 * Cascade establishment failed
 */
public class ConferenceCascadeFailedException extends ConferenceException {

	private static final long serialVersionUID = -8726263896854589763L;

	public ConferenceCascadeFailedException() {
		super();
	}

	public ConferenceCascadeFailedException(String message) {
		super(message);
	}

	public ConferenceCascadeFailedException(Throwable cause) {
		super(cause);
	}

	public ConferenceCascadeFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Fixed text for every constructor, but a message passed in still appears in toString,
		// since the base class prefers the stored message.
		return "Could not establish cascade - the MCU is not responding";
	}
}
