package com.calmelio.ctm.conference.errors;

/**
 * Thrown when there is no default conference control settings available
 */
public class ConferenceControlNotAvailableException extends ConferenceException {

	/**
	 * Constructor for ConferenceControlNotAvailableException.
	 */
	public ConferenceControlNotAvailableException() {
	}

	/**
	 * Pinned so serialized instances keep deserializing across builds of this class.
	 */
	private static final long	serialVersionUID	= -556307872925113741L;

	/**
	 * Constructor for ConferenceControlNotAvailableException.
	 * 
	 * @param message String
	 */
	public ConferenceControlNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceControlNotAvailableException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceControlNotAvailableException(Throwable cause) {
		// getMessage then returns cause.toString(), class name included, while toString shows
		// cause.getMessage(). A null cause leaves both empty of text.
		super(cause);
	}

	/**
	 * Constructor for ConferenceControlNotAvailableException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceControlNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
