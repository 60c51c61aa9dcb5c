package com.calmelio.ctm.conference.errors;

/**
 * Thrown when the gateway is not registered to a gatekeeper
 */
public class GkNotRegisteredException extends ConferenceException {

	/**
	 * Pinned so serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= -321774132524016279L;

	/**
	 * Constructor for GkNotRegisteredException.
	 */
	public GkNotRegisteredException() {
	}

	/**
	 * Constructor for GkNotRegisteredException.
	 * 
	 * @param message String
	 */
	public GkNotRegisteredException(String message) {
		super(message);
	}

	/**
	 * Constructor for GkNotRegisteredException.
	 * 
	 * @param cause Throwable
	 */
	public GkNotRegisteredException(Throwable cause) {
		// getMessage returns cause.toString(), and toString shows cause.getMessage(). A null cause
		// prints only the class name.
		super(cause);
	}

	/**
	 * Constructor for GkNotRegisteredException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public GkNotRegisteredException(String message, Throwable cause) {
		super(message, cause);
	}

}
