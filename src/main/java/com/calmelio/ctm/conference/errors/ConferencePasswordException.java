package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates wrong password
 */
public class ConferencePasswordException extends ConferenceException {

	/**
	 * Constructor for ConferencePasswordException.
	 */
	public ConferencePasswordException() {
	}

	/**
	 * Pinned so serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= 2873317434752546218L;

	/**
	 * Constructor for ConferencePasswordException.
	 * 
	 * @param message String
	 */
	public ConferencePasswordException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferencePasswordException.
	 * 
	 * @param cause Throwable
	 */
	public ConferencePasswordException(Throwable cause) {
		// getMessage returns cause.toString(), while toString shows cause.getMessage(). A null
		// cause leaves only the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferencePasswordException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferencePasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
