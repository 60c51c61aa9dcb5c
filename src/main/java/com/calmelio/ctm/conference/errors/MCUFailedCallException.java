package com.calmelio.ctm.conference.errors;

/**
 * The MCU has failed the call
 */
public class MCUFailedCallException extends ConferenceException {

	/**
	 * Pinned so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= 7280144354455776658L;

	/**
	 * Constructor for MCUFailedCallException.
	 */
	public MCUFailedCallException() {
	}

	/**
	 * Constructor for MCUFailedCallException.
	 * 
	 * @param message String
	 */
	public MCUFailedCallException(String message) {
		super(message);
	}

	/**
	 * Constructor for MCUFailedCallException.
	 * 
	 * @param cause Throwable
	 */
	public MCUFailedCallException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for MCUFailedCallException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public MCUFailedCallException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constant text replaces any constructor message or cause message. Those remain visible
	 * through toString.
	 */
	@Override
	public String getMessage() {
		return "The MCU has failed the call";
	}

}
