package com.calmelio.ctm.conference.errors;

/**
 * Thrown when the management system does not have a default meeting type defined.
 */
public class NoDefaultMeetingTypeException extends ConferenceException {

	/**
	 * Pinned so serialized instances keep deserializing.
	 */
	private static final long	serialVersionUID	= 1599821587751273136L;

	/**
	 * Constructor for NoDefaultMeetingTypeException.
	 */
	public NoDefaultMeetingTypeException() {
	}

	/**
	 * Constructor for NoDefaultMeetingTypeException.
	 * 
	 * @param message String
	 */
	public NoDefaultMeetingTypeException(String message) {
		super(message);
	}

	/**
	 * Constructor for NoDefaultMeetingTypeException.
	 * 
	 * @param cause Throwable
	 */
	public NoDefaultMeetingTypeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for NoDefaultMeetingTypeException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public NoDefaultMeetingTypeException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Fixed text ignoring constructor arguments. toString prints the supplied message, or the
	 * cause's message, ahead of this text whenever one was stored.
	 */
	@Override
	public String getMessage() {
		return "The management system does not have a default service defined";
	}
}
