/*
 * Reports that the MCU has reached its physical conference capacity, and gives that as one fixed
 * user-facing text.
 */
package com.calmelio.ctm.conference.errors;

/**
 * MCU or conference failed due to capacity
 */
public class ConferenceCapacityException extends ConferenceException {

	private static final long serialVersionUID = -5639212173589484650L;

	public ConferenceCapacityException() {
		super();
	}

	public ConferenceCapacityException(String message) {
		super(message);
	}

	public ConferenceCapacityException(Throwable cause) {
		super(cause);
	}

	public ConferenceCapacityException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Ignores any constructor message, although the base toString still shows that message
		// when one was given.
		return "The conference capacity on the MCU has reached its physical limit";
	}
}
