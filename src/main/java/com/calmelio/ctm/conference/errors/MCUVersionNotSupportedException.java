package com.calmelio.ctm.conference.errors;

/**
 * Thrown when the version of the MCU is not supported.
 */
public class MCUVersionNotSupportedException extends ConferenceException {

	/**
	 * Pinned so previously serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= -1189211101432907645L;

	/**
	 * Constructor for MCUVersionNotSupportedException.
	 */
	public MCUVersionNotSupportedException() {
	}

	/**
	 * Constructor for MCUVersionNotSupportedException.
	 * 
	 * @param message String
	 */
	public MCUVersionNotSupportedException(String message) {
		super(message);
	}

	/**
	 * Constructor for MCUVersionNotSupportedException.
	 * 
	 * @param cause Throwable
	 */
	public MCUVersionNotSupportedException(Throwable cause) {
		// getMessage returns cause.toString(), while toString prints cause.getMessage(). A null
		// cause leaves only the class name.
		super(cause);
	}

	/**
	 * Constructor for MCUVersionNotSupportedException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public MCUVersionNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

}
