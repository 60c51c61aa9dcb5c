/*
 * Reports that the MCU has reached its configured conference limit, as distinct from its physical
 * capacity.
 */
package com.calmelio.ctm.conference.errors;

/**
 * MCU or conference failed due to size limitation
 */
public class ConferenceSizeLimitException extends ConferenceException {

	private static final long serialVersionUID = -5531206022105966604L;

	public ConferenceSizeLimitException() {
		super();
	}

	public ConferenceSizeLimitException(String message) {
		super(message);
	}

	public ConferenceSizeLimitException(Throwable cause) {
		super(cause);
	}

	public ConferenceSizeLimitException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		// Fixed text; any constructor message appears only through the base class toString.
		return "The conference capacity on the MCU has reached its configured limit";
	}
}
