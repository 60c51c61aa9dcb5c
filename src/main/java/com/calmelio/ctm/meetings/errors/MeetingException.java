/*
 * The checked base exception named in the throws clauses of the meeting and call-control
 * interfaces; each constructor forwards its message and cause unchanged to Exception.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingException extends Exception {

    /**
	 * Generated serial version
	 */
	private static final long serialVersionUID = -845631618305448730L;

	public MeetingException() {
        super();
	}

	public MeetingException(String message) {
		super(message);
	}

	public MeetingException(Throwable cause) {
		super(cause);
	}

	public MeetingException(String message, Throwable cause) {
		super(message, cause);
	}
}
