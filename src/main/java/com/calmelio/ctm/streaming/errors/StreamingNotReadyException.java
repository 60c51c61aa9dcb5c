/*
 * Distinguishes one failure as its own StreamingException subtype; the constructors keep no state
 * and pass message and cause through to the superclass.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingNotReadyException extends StreamingException {
	private static final long serialVersionUID = 6421329987281556474L;

	public StreamingNotReadyException() {
		super();
	}

	public StreamingNotReadyException(String message) {
		super(message);
	}

	public StreamingNotReadyException(Throwable cause) {
		super(cause);
	}

	public StreamingNotReadyException(String message, Throwable cause) {
		super(message, cause);
	}
}
