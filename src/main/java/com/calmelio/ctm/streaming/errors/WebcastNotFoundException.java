/*
 * Separates this condition into its own StreamingException subtype; every constructor only
 * delegates message and cause to the superclass.
 */
package com.calmelio.ctm.streaming.errors;

public class WebcastNotFoundException extends StreamingException {
	private static final long serialVersionUID = 4049510591281787228L;

	public WebcastNotFoundException() {
		super();
	}

	public WebcastNotFoundException(String message) {
		super(message);
	}

	public WebcastNotFoundException(Throwable cause) {
		super(cause);
	}

	public WebcastNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
