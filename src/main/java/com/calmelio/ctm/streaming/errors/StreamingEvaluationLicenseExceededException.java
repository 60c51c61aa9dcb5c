/*
 * Gives this condition its own StreamingException subtype so handlers can tell it apart; every
 * constructor only passes its message and cause on to the superclass.
 */
package com.calmelio.ctm.streaming.errors;

public class StreamingEvaluationLicenseExceededException extends StreamingException {

	private static final long serialVersionUID = 7750107725140224598L;

	public StreamingEvaluationLicenseExceededException() {
		super();
	}

	public StreamingEvaluationLicenseExceededException(String message) {
		super(message);
	}

	public StreamingEvaluationLicenseExceededException(Throwable cause) {
		super(cause);
	}

	public StreamingEvaluationLicenseExceededException(String message, Throwable cause) {
		super(message, cause);
	}
}
