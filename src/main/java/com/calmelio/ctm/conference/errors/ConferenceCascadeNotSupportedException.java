/*
 * Reports that the MCU's software does not support cascading, and tells the user that an update is
 * needed.
 */
package com.calmelio.ctm.conference.errors;

/**
 * Cascade is not supported by the MCU
 */
public class ConferenceCascadeNotSupportedException extends ConferenceException {

	private static final long serialVersionUID = -1929844289161674176L;

	public ConferenceCascadeNotSupportedException() {
		super();
	}

	public ConferenceCascadeNotSupportedException(String message) {
		super(message);
	}

	public ConferenceCascadeNotSupportedException(Throwable cause) {
		super(cause);
	}

	public ConferenceCascadeNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Constant text; a constructor message or a cause's message is not returned here, only by
		// toString.
		return "The MCU used has software which needs to be updated";
	}
}
