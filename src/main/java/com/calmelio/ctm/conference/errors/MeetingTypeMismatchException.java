package com.calmelio.ctm.conference.errors;

/**
 * Thrown when the dialed number contains a meeting type that matches neither a conference nor a virtual room
 */
public class MeetingTypeMismatchException extends ConferenceException {

	/**
	 * Pinned so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= -5852393413175808594L;

	/**
	 * Constructor for MeetingTypeMismatchException.
	 */
	public MeetingTypeMismatchException() {
	}

	/**
	 * Constructor for MeetingTypeMismatchException.
	 * 
	 * @param message String
	 */
	public MeetingTypeMismatchException(String message) {
		super(message);
	}

	/**
	 * Constructor for MeetingTypeMismatchException.
	 * 
	 * @param cause Throwable
	 */
	public MeetingTypeMismatchException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for MeetingTypeMismatchException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public MeetingTypeMismatchException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Returned for every instance, so code reading getMessage cannot see the caller's details.
	 * toString shows the supplied message, or the cause's message, when one exists.
	 */
	@Override
	public String getMessage() {
		return "Dialed number contains meeting type that does not match a conference or a virtual room";
	}
}
