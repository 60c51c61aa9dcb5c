/*
 * Checked base exception for telnet errors; the access denied, connection, invalid password and
 * unsupported version exceptions extend it, so one catch covers those four.
 */
package com.calmelio.ctm.cs.telnet.errors;

public class TelnetException extends Exception {
	private static final long	serialVersionUID	= 8490539026135319669L;

	public TelnetException() {
		super();
	}

	public TelnetException(String message) {
		super(message);
	}

	public TelnetException(Throwable cause) {
		super(cause);
	}

	public TelnetException(String message, Throwable cause) {
		super(message, cause);
	}

}
