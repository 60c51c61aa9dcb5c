/*
 * A checked subclass of MeetingException that adds nothing of its own; it can be thrown from any
 * method whose throws clause names MeetingException, since it is a subtype.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingTypeException extends MeetingException {

    /**
	 * Generated serial version
	 */
	private static final long serialVersionUID = 577288296790711858L;

	public MeetingTypeException() {
        super();
	}

	public MeetingTypeException(String message) {
		super(message);
	}

	public MeetingTypeException(Throwable cause) {
		super(cause);
	}

	public MeetingTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
