/*
 * Signals a call rejected because the conference cannot support its number of audio participants.
 * All four constructors only pass their arguments up to RejectedCallException, and getMessage
 * always returns one fixed text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The MCU could not create the conference since there are too many audio participants
 */
public class AudioTooManyParticipantsException extends RejectedCallException {
	private static final long	serialVersionUID	= -379233132751150063L;

	public AudioTooManyParticipantsException() {
		super();
	}

	public AudioTooManyParticipantsException(String message) {
		super(message);
	}

	public AudioTooManyParticipantsException(Throwable cause) {
		super(cause);
	}

	public AudioTooManyParticipantsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Whatever message a constructor received, this text is what getMessage returns.
	 */
	@Override
	public String getMessage() {
		return "The MCU could not create the conference because the number of audio participants cannot be " +
				"supported in the conference";
	}

}
