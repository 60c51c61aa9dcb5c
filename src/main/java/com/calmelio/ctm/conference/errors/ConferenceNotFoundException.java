/*
 * Checked exception extending ConferenceException, so a handler for ConferenceException catches it
 * too; each of its four constructors passes message and cause through unchanged.
 */
package com.calmelio.ctm.conference.errors;

public class ConferenceNotFoundException extends ConferenceException {
	private static final long	serialVersionUID	= 670576685538020777L;

	public ConferenceNotFoundException() {
		super();
	}

	public ConferenceNotFoundException(String message) {
		super(message);
	}

	public ConferenceNotFoundException(Throwable cause) {
		super(cause);
	}

	public ConferenceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
