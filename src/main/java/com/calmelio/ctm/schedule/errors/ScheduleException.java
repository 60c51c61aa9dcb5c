/*
 * Checked exception of the schedule code; its four constructors pass a message, a cause or both
 * unchanged to Exception.
 */
package com.calmelio.ctm.schedule.errors;

public class ScheduleException extends Exception {
	private static final long	serialVersionUID	= 6390364617955584047L;

	public ScheduleException() {
		super();
	}

	public ScheduleException(String message) {
		super(message);
	}

	public ScheduleException(Throwable cause) {
		super(cause);
	}

	public ScheduleException(String message, Throwable cause) {
		super(message, cause);
	}

}
