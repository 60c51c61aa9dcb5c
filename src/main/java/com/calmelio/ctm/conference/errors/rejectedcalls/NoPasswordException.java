/*
 * Checked subtype of RejectedCallException, so a handler for that type catches it as well; each
 * constructor forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class NoPasswordException extends RejectedCallException {
	private static final long	serialVersionUID	= 2139119943687723724L;

	public NoPasswordException() {
		super();
	}

	public NoPasswordException(String message) {
		super(message);
	}

	public NoPasswordException(Throwable cause) {
		super(cause);
	}

	public NoPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
