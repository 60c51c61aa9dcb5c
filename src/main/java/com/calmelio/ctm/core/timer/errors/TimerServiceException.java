/*
 * Checked exception for timer service failures; its four constructors pass an optional message and
 * cause straight to Exception and add no state.
 */
package com.calmelio.ctm.core.timer.errors;

public class TimerServiceException
	extends Exception {

	private static final long serialVersionUID = 1209900030308097360L;

	public TimerServiceException() {
		super();
	}

	public TimerServiceException(String message) {
		super(message);
	}

	public TimerServiceException(Throwable cause) {
		super(cause);
	}

	public TimerServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
