/*
 * Checked subtype of TelnetException, so a handler catching TelnetException catches it too; each
 * of its four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.cs.telnet.errors;

public class UnsupportedVersionException extends TelnetException {
	private static final long	serialVersionUID	= 3956957380441106266L;

	public UnsupportedVersionException() {
		super();
	}

	public UnsupportedVersionException(String message) {
		super(message);
	}

	public UnsupportedVersionException(Throwable cause) {
		super(cause);
	}

	public UnsupportedVersionException(String message, Throwable cause) {
		super(message, cause);
	}

}
