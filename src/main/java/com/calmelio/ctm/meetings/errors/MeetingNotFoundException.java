/*
 * A checked subtype of MeetingException with no extra state; each constructor calls the matching
 * superclass constructor, so getMessage and getCause behave exactly as in the parent.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingNotFoundException extends MeetingException {

    /**
	 * Generated serial version
	 */
	private static final long serialVersionUID = 7701147551980002294L;

	public MeetingNotFoundException() {
        super();
	}

	public MeetingNotFoundException(String message) {
		super(message);
	}

	public MeetingNotFoundException(Throwable cause) {
		super(cause);
	}

	public MeetingNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
