/*
 * Reports that the destination meeting is encrypted and cannot be joined, with a fixed user-facing
 * message.
 */
package com.calmelio.ctm.conference.errors;

/**
 * The conference is encrypted, so it cannot be connected to
 */
public class ConferenceEncryptedException extends ConferenceException {

	private static final long	serialVersionUID	= -2703769574576475836L;

	public ConferenceEncryptedException() {
		super();
	}

	public ConferenceEncryptedException(String message) {
		super(message);
	}

	public ConferenceEncryptedException(Throwable cause) {
		super(cause);
	}

	public ConferenceEncryptedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Returned whatever message was supplied, while the base class toString still reports that
		// supplied message.
		return "Cannot connect to the destination (the meeting is encrypted)";
	}

}
