package com.calmelio.ctm.conference.errors;

/**
 * Thrown when there is no conference control license available
 */
public class ConferenceLicenseException extends ConferenceException {

	/**
	 * Constructor for ConferenceLicenseException.
	 */
	public ConferenceLicenseException() {
	}

	/**
	 * Pinned so earlier serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= 6241139808661085038L;

	/**
	 * Constructor for ConferenceLicenseException.
	 * 
	 * @param message String
	 */
	public ConferenceLicenseException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceLicenseException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceLicenseException(Throwable cause) {
		// getMessage becomes cause.toString(), and toString shows cause.getMessage(). With a null
		// cause toString prints only the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferenceLicenseException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
