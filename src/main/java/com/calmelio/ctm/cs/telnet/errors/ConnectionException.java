/*
 * Checked subtype of TelnetException, so code catching TelnetException catches it too; its four
 * constructors forward message and cause unchanged.
 */
package com.calmelio.ctm.cs.telnet.errors;

public class ConnectionException extends TelnetException {
	private static final long	serialVersionUID	= 2080241222855773941L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

}
