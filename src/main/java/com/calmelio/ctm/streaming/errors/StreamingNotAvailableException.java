/*
 * A StreamingException subtype that lets callers single out this condition; each constructor
 * forwards its message and cause directly to the superclass constructor.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingNotAvailableException extends StreamingException {
	private static final long serialVersionUID = 1401034157653350835L;

	public StreamingNotAvailableException() {
		super();
	}

	public StreamingNotAvailableException(String message) {
		super(message);
	}

	public StreamingNotAvailableException(Throwable cause) {
		super(cause);
	}

	public StreamingNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
