package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates that authorization operation failed
 */
public class ConferenceNotAuthorizedException extends ConferenceException {

	/**
	 * Constructor for ConferenceNotAuthorizedException.
	 */
	public ConferenceNotAuthorizedException() {
	}

	/**
	 * Pinned so already serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= 5974783390111106778L;

	/**
	 * Constructor for ConferenceNotAuthorizedException.
	 * 
	 * @param message String
	 */
	public ConferenceNotAuthorizedException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceNotAuthorizedException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceNotAuthorizedException(Throwable cause) {
		// getMessage yields cause.toString() here, while toString shows cause.getMessage(). A null
		// cause gives just the class name.
		super(cause);
	}

	/**
	 * Constructor for ConferenceNotAuthorizedException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceNotAuthorizedException(String message, Throwable cause) {
		super(message, cause);
	}

}
