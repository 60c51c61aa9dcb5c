package com.calmelio.ctm.conference.errors;

/**
 * Thrown when a conference did not start due to missing servers.
 */
public class ConferenceServerNotAvailableException extends ConferenceException {

	/**
	 * Constructor for ConferenceServerNotAvailableException.
	 */
	public ConferenceServerNotAvailableException() {
	}

	/**
	 * Pinned so previously serialized instances still deserialize.
	 */
	private static final long	serialVersionUID	= -3938737370848054861L;

	/**
	 * Constructor for ConferenceServerNotAvailableException.
	 * 
	 * @param message String
	 */
	public ConferenceServerNotAvailableException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceServerNotAvailableException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceServerNotAvailableException(Throwable cause) {
		// With a cause alone, getMessage is cause.toString() and toString uses cause.getMessage().
		// A null cause prints only the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferenceServerNotAvailableException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceServerNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
