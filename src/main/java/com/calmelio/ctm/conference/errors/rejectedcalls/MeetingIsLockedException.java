/*
 * Signals a call rejected because the destination meeting is locked against further joins. The
 * constructors delegate to RejectedCallException, and getMessage returns a constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The destination meeting is locked and no other users can join
 */
public final class MeetingIsLockedException extends RejectedCallException {
	private static final long	serialVersionUID	= 1325342953325067948L;

	public MeetingIsLockedException() {
		super();
	}

	public MeetingIsLockedException(String message) {
		super(message);
	}

	public MeetingIsLockedException(Throwable cause) {
		super(cause);
	}

	public MeetingIsLockedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "The meeting is locked";
	}
}
