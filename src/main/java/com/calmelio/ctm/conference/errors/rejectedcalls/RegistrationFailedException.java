/*
 * Checked subtype of RejectedCallException, so code catching RejectedCallException also catches
 * it; each of its four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class RegistrationFailedException extends RejectedCallException {
	private static final long	serialVersionUID	= 5234327459162675120L;

	public RegistrationFailedException() {
		super();
	}

	public RegistrationFailedException(String message) {
		super(message);
	}

	public RegistrationFailedException(Throwable cause) {
		super(cause);
	}

	public RegistrationFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
