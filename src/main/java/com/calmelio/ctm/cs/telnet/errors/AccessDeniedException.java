/*
 * Checked subtype of TelnetException, so a TelnetException handler also catches it; each of its
 * four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.cs.telnet.errors;

public class AccessDeniedException extends TelnetException {
	private static final long	serialVersionUID	= 892723338049442008L;

	public AccessDeniedException() {
		super();
	}

	public AccessDeniedException(String message) {
		super(message);
	}

	public AccessDeniedException(Throwable cause) {
		super(cause);
	}

	public AccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

}
