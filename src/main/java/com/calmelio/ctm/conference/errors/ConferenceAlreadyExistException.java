package com.calmelio.ctm.conference.errors;

/**
 * This exception is thrown when the user is trying to add a conference that already exists.
 */
public class ConferenceAlreadyExistException extends ConferenceException {

	/**
	 * Fixed so serialized instances stay readable; changing it makes previously written streams
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 715215622235501677L;

	public ConferenceAlreadyExistException() {
		super();
	}

	public ConferenceAlreadyExistException(String message) {
		super(message);
	}

	public ConferenceAlreadyExistException(Throwable cause) {
		super(cause);
	}

	public ConferenceAlreadyExistException(String message, Throwable cause) {
		super(message, cause);
	}
}
