/*
 * Checked exception of the streaming code, extending Exception directly; each constructor forwards
 * its message and cause unchanged.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingException extends Exception {
	private static final long	serialVersionUID	= 5267461299025127992L;

	public StreamingException() {
		super();
	}

	public StreamingException(String message) {
		super(message);
	}

	public StreamingException(Throwable cause) {
		super(cause);
	}

	public StreamingException(String message, Throwable cause) {
		super(message, cause);
	}

}
