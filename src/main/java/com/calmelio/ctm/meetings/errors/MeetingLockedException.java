/*
 * A checked MeetingException subtype that holds only a message and cause, so callers can catch it
 * on its own or together with other MeetingException errors.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingLockedException extends MeetingException {
	/**
	 * Generated serial version
	 */
	private static final long serialVersionUID = 1103276589431411292L;

	public MeetingLockedException() {
        super();
	}

	public MeetingLockedException(String message) {
		super(message);
	}

	public MeetingLockedException(Throwable cause) {
		super(cause);
	}

	public MeetingLockedException(String message, Throwable cause) {
		super(message, cause);
	}
}
