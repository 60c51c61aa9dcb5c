package com.calmelio.ctm.conference.errors;

/**
 * Requested endpoint for conference could not be invited because MCU does not have enough ports
 */
public class MCUCapacityException extends ConferenceException {

	/**
	 * Constructor for MCUCapacityException.
	 */
	public MCUCapacityException() {
	}

	/**
	 * Pinned so serialized instances still deserialize.
	 */
	private static final long	serialVersionUID	= -8416365416605441882L;

	/**
	 * Constructor for MCUCapacityException.
	 * 
	 * @param message String
	 */
	public MCUCapacityException(String message) {
		super(message);
	}

	/**
	 * Constructor for MCUCapacityException.
	 * 
	 * @param cause Throwable
	 */
	public MCUCapacityException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for MCUCapacityException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public MCUCapacityException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Always this text, whatever was passed in. A message given to a constructor is still shown by
	 * toString, which prefers the stored original.
	 */
	@Override
	public String getMessage() {
		return "There are no more ports available on the MCU";
	}
}
