package com.calmelio.ctm.conference.errors;

/**
 * Thrown when user try to start/join a meeting without available licenses
 */
public class ConferenceLicenseExceededException extends ConferenceException {

	/**
	 * Constructor for ConferenceLicenseExceededException.
	 */
	public ConferenceLicenseExceededException() {
	}

	/**
	 * Pinned so previously serialized instances still deserialize; changing it breaks reading
	 * them.
	 */
	private static final long	serialVersionUID	= -8517346558923013074L;

	/**
	 * Constructor for ConferenceLicenseExceededException.
	 * 
	 * @param message String
	 */
	public ConferenceLicenseExceededException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceLicenseExceededException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceLicenseExceededException(Throwable cause) {
		// With only a cause, getMessage returns cause.toString() while toString uses
		// cause.getMessage(). A null cause leaves only the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferenceLicenseExceededException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceLicenseExceededException(String message, Throwable cause) {
		super(message, cause);
	}

}
