/*
 * Base type for the conference errors; it keeps the constructor's message apart from getMessage,
 * so subclasses can return fixed text while toString still shows the detail given at construction.
 */
package com.calmelio.ctm.conference.errors;

/**
 * Base Conference Exception class
 */
public class ConferenceException extends Exception {
	private final String		originalMessage;
	private static final long	serialVersionUID	= 3464769421066879416L;

	public ConferenceException() {
		super();
		this.originalMessage = null;
	}

	public ConferenceException(String message) {
		super(message);
		this.originalMessage = message;
	}

	public ConferenceException(Throwable cause) {
		super(cause);
		// With only a cause, the cause's own message is stored, or null if the cause is null.
		this.originalMessage = null != cause ? cause.getMessage() : null;
	}

	public ConferenceException(String message, Throwable cause) {
		super(message, cause);
		this.originalMessage = message;
	}

	@Override
	public String toString() {
		String name = getClass().getName();
		// For example, a capacity exception built with "x" prints its class name and ": x"; with
		// no message it uses the fixed getMessage text.
		String message = null != originalMessage ? originalMessage : getMessage();
		return null != message ? name + ": " + message : name;
	}
}
