/*
 * A separate StreamingException subtype for catching this case alone; the constructors add no
 * state and hand message and cause straight to the superclass.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingLicenseExceededException extends StreamingException {
	private static final long serialVersionUID = -8202118368121892112L;

	public StreamingLicenseExceededException() {
		super();
	}

	public StreamingLicenseExceededException(String message) {
		super(message);
	}

	public StreamingLicenseExceededException(Throwable cause) {
		super(cause);
	}

	public StreamingLicenseExceededException(String message, Throwable cause) {
		super(message, cause);
	}
}
