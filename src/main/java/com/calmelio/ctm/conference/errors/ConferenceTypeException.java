package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates wrong Conference/Meeting type
 */
public class ConferenceTypeException extends ConferenceException {

	/**
	 * Constructor for ConferenceTypeException.
	 */
	public ConferenceTypeException() {
	}

	/**
	 * Pinned so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= 326080150880142826L;

	/**
	 * Constructor for ConferenceTypeException.
	 * 
	 * @param message String
	 */
	public ConferenceTypeException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceTypeException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceTypeException(Throwable cause) {
		// getMessage returns cause.toString(), while toString prints cause.getMessage(). A null
		// cause leaves only the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferenceTypeException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceTypeException(String message, Throwable cause) {
		super(message, cause);
	}

}
