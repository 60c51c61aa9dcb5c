/*
 * A distinct StreamingException subtype that callers can catch on its own; its four constructors
 * forward message and cause to the superclass unchanged.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingDisabledException extends StreamingException {
	private static final long serialVersionUID = -3291088846485390770L;

	public StreamingDisabledException() {
		super();
	}

	public StreamingDisabledException(String message) {
		super(message);
	}

	public StreamingDisabledException(Throwable cause) {
		super(cause);
	}

	public StreamingDisabledException(String message, Throwable cause) {
		super(message, cause);
	}
}
