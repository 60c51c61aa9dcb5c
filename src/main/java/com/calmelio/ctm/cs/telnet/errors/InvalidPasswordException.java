/*
 * Checked subtype of TelnetException, so a TelnetException handler also catches it; each of its
 * four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.cs.telnet.errors;

public class InvalidPasswordException extends TelnetException {
	private static final long	serialVersionUID	= 2319724388333390735L;

	public InvalidPasswordException() {
		super();
	}

	public InvalidPasswordException(String message) {
		super(message);
	}

	public InvalidPasswordException(Throwable cause) {
		super(cause);
	}

	public InvalidPasswordException(String message, Throwable cause) {
		super(message, cause);
	}

}
