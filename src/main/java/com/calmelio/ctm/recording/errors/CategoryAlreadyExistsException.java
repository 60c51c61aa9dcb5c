/*
 * Signals that a recording category already exists; the recording XML API answers it with
 * DUPLICATE_RECORDING_CATEGORY, and each of the four constructors passes straight through to
 * RecordedMeetingException.
 */
package com.calmelio.ctm.recording.errors;

public class CategoryAlreadyExistsException extends RecordedMeetingException {
	private static final long	serialVersionUID	= 5368430586848198545L;

	public CategoryAlreadyExistsException() {
		super();
	}

	public CategoryAlreadyExistsException(String message) {
		super(message);
	}

	public CategoryAlreadyExistsException(Throwable cause) {
		super(cause);
	}

	public CategoryAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}

}
