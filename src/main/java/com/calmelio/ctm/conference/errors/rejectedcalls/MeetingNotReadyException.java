/*
 * Signals a call rejected because the caller tried to join a scheduled meeting before its start
 * time. getMessage returns that fixed explanation whatever the constructor received.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The destination meeting is scheduled but has not yet been started
 */
public final class MeetingNotReadyException extends RejectedCallException {
	private static final long	serialVersionUID	= -360344114306378098L;

	public MeetingNotReadyException() {
		super();
	}

	public MeetingNotReadyException(String message) {
		super(message);
	}

	public MeetingNotReadyException(Throwable cause) {
		super(cause);
	}

	public MeetingNotReadyException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "You have tried to join a scheduled meeting before the scheduled start time";
	}
}
