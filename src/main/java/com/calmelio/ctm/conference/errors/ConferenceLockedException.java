package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates Conference is locked
 */
public class ConferenceLockedException extends ConferenceException {

	/**
	 * Constructor for ConferenceLockedException.
	 */
	public ConferenceLockedException() {
	}

	/**
	 * Pinned so serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= 5616641748450412536L;

	/**
	 * Constructor for ConferenceLockedException.
	 * 
	 * @param message String
	 */
	public ConferenceLockedException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceLockedException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceLockedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for ConferenceLockedException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceLockedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constant text replaces any message given to a constructor. That message is still printed by
	 * toString via the base class.
	 */
	@Override
	public String getMessage() {
		return "The meeting is locked";
	}
}
