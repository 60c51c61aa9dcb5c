/*
 * A StreamingException subtype that handlers can catch separately; its constructors just pass
 * message and cause to the superclass unchanged.
 */
package com.calmelio.ctm.streaming.errors;

public class WebcastLockedException extends StreamingException {
	private static final long serialVersionUID = 8415548922735825635L;

	public WebcastLockedException() {
		super();
	}

	public WebcastLockedException(String message) {
		super(message);
	}

	public WebcastLockedException(Throwable cause) {
		super(cause);
	}

	public WebcastLockedException(String message, Throwable cause) {
		super(message, cause);
	}
}
