/*
 * Adds no fields or behaviour to MeetingException; being a separate type lets a catch block placed
 * before a broader MeetingException catch handle this case on its own.
 */
package com.calmelio.ctm.meetings.errors;

public class MeetingNotRunningException extends MeetingException {

    /**
	 * Generated serial version
	 */
	private static final long serialVersionUID = -7100838754498892814L;

	public MeetingNotRunningException() {
        super();
	}

	public MeetingNotRunningException(String message) {
		super(message);
	}

	public MeetingNotRunningException(Throwable cause) {
		super(cause);
	}

	public MeetingNotRunningException(String message, Throwable cause) {
		super(message, cause);
	}
}
