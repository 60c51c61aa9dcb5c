package com.calmelio.ctm.conference.errors;

/**
 * Thrown when Lecture mode is not supported by the Endpoint type.
 */
public class LectureModeNotAvailableException extends ConferenceException {

	/**
	 * Pinned so previously serialized instances remain readable.
	 */
	private static final long	serialVersionUID	= 4235156459845920756L;

	/**
	 * Constructor for LectureModeNotAvailableException.
	 */
	public LectureModeNotAvailableException() {
	}

	/**
	 * Constructor for LectureModeNotAvailableException.
	 * 
	 * @param message String
	 */
	public LectureModeNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructor for LectureModeNotAvailableException.
	 * 
	 * @param cause Throwable
	 */
	public LectureModeNotAvailableException(Throwable cause) {
		// With only a cause, getMessage is cause.toString() and toString uses cause.getMessage().
		// A null cause leaves the class name alone.
		super(cause);
	}

	/**
	 * Constructor for LectureModeNotAvailableException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public LectureModeNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
