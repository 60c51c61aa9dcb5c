/*
 * Checked exception extending ConferenceException, so code catching ConferenceException also
 * catches it; each of its four constructors hands message and cause to the parent unchanged.
 */
package com.calmelio.ctm.conference.errors;

public class ParticipantNotFoundException extends ConferenceException {
	private static final long	serialVersionUID	= 5500666402170143951L;

	public ParticipantNotFoundException() {
		super();
	}

	public ParticipantNotFoundException(String message) {
		super(message);
	}

	public ParticipantNotFoundException(Throwable cause) {
		super(cause);
	}

	public ParticipantNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
