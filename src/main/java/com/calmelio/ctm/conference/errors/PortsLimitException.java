package com.calmelio.ctm.conference.errors;

/**
 * Thrown when port limit was exceeded for a device
 */
public class PortsLimitException extends ConferenceException {

	/**
	 * Constructor for PortsLimitException.
	 */
	public PortsLimitException() {
	}

	/**
	 * Pinned so previously serialized instances still deserialize.
	 */
	private static final long	serialVersionUID	= -5965232549515115285L;

	/**
	 * Constructor for PortsLimitException.
	 * 
	 * @param message String
	 */
	public PortsLimitException(String message) {
		super(message);
	}

	/**
	 * Constructor for PortsLimitException.
	 * 
	 * @param cause Throwable
	 */
	public PortsLimitException(Throwable cause) {
		// getMessage returns cause.toString() and toString uses cause.getMessage(). A null cause
		// prints the class name only.
		super(cause);
	}

	/**
	 * Constructor for PortsLimitException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public PortsLimitException(String message, Throwable cause) {
		super(message, cause);
	}

}
