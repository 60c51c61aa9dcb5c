package com.calmelio.ctm.conference.errors;

/**
 * Thrown when Personal layout is not supported by the Endpoint type.
 */
public class PersonalLayoutNotAvailableException extends ConferenceException {

	/**
	 * Pinned so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= -1164280847653422585L;

	/**
	 * Constructor for PersonalLayoutNotAvailableException.
	 */
	public PersonalLayoutNotAvailableException() {
	}

	/**
	 * Constructor for PersonalLayoutNotAvailableException.
	 * 
	 * @param message String
	 */
	public PersonalLayoutNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructor for PersonalLayoutNotAvailableException.
	 * 
	 * @param cause Throwable
	 */
	public PersonalLayoutNotAvailableException(Throwable cause) {
		// Here getMessage becomes cause.toString(), while toString shows cause.getMessage(). With
		// a null cause only the class name is printed.
		super(cause);
	}

	/**
	 * Constructor for PersonalLayoutNotAvailableException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public PersonalLayoutNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
