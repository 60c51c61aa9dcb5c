/*
 * Marks one failure case as its own StreamingException subtype; all four constructors simply
 * delegate message and cause to the superclass without change.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingLicenseNotFoundException extends StreamingException {
	private static final long serialVersionUID = 7450262121980345021L;

	public StreamingLicenseNotFoundException() {
		super();
	}

	public StreamingLicenseNotFoundException(String message) {
		super(message);
	}

	public StreamingLicenseNotFoundException(Throwable cause) {
		super(cause);
	}

	public StreamingLicenseNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
