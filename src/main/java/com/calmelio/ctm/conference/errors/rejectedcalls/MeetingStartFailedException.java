/*
 * Signals a call rejected because the destination meeting failed to start. The fixed getMessage
 * text directs the user to check the management system and MCU configuration.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The destination meeting failed to start
 */
public final class MeetingStartFailedException extends RejectedCallException {
	private static final long	serialVersionUID	= 664794092689414779L;

	public MeetingStartFailedException() {
		super();
	}

	public MeetingStartFailedException(String message) {
		super(message);
	}

	public MeetingStartFailedException(Throwable cause) {
		super(cause);
	}

	public MeetingStartFailedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "The meeting could not start. Check the management system and MCU configuration";
	}
}
