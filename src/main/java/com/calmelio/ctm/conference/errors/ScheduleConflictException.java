/*
 * Checked exception extending ConferenceException, so a ConferenceException handler also catches
 * it; each of its four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.conference.errors;

public class ScheduleConflictException extends ConferenceException {
	private static final long	serialVersionUID	= 557380681191578132L;

	public ScheduleConflictException() {
		super();
	}

	public ScheduleConflictException(String message) {
		super(message);
	}

	public ScheduleConflictException(Throwable cause) {
		super(cause);
	}

	public ScheduleConflictException(String message, Throwable cause) {
		super(message, cause);
	}

}
