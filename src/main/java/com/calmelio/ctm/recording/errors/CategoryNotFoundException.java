/*
 * Signals that a named recording category could not be found; the recording XML API answers it
 * with RECORDING_CATEGORY_NOT_FOUND, and each constructor passes straight through to
 * RecordedMeetingException.
 */
package com.calmelio.ctm.recording.errors;

public class CategoryNotFoundException extends RecordedMeetingException {
	private static final long	serialVersionUID	= 1050521141494289803L;

	public CategoryNotFoundException() {
		super();
	}

	public CategoryNotFoundException(String message) {
		super(message);
	}

	public CategoryNotFoundException(Throwable cause) {
		super(cause);
	}

	public CategoryNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
