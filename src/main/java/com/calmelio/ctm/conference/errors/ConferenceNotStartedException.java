package com.calmelio.ctm.conference.errors;

/**
 * This Exception indicates the conference is not yet started.
 */
public class ConferenceNotStartedException extends ConferenceException {

	/**
	 * Pinned so earlier serialized instances stay readable.
	 */
	private static final long	serialVersionUID	= 4411280097245599758L;

	/**
	 * Constructor for ConferenceNotStartedException.
	 */
	public ConferenceNotStartedException() {
	}

	/**
	 * Constructor for ConferenceNotStartedException.
	 * 
	 * @param message String
	 */
	public ConferenceNotStartedException(String message) {
		super(message);
	}

	/**
	 * Constructor for ConferenceNotStartedException.
	 * 
	 * @param cause Throwable
	 */
	public ConferenceNotStartedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor for ConferenceNotStartedException.
	 * 
	 * @param message String
	 * @param cause Throwable
	 */
	public ConferenceNotStartedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Every constructor ends up reporting this text from getMessage. A message or cause message
	 * passed in is visible only through toString, which prefers the stored original.
	 */
	@Override
	public String getMessage() {
		return "You have tried to join a scheduled meeting before the scheduled start time";
	}
}
