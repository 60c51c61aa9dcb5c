/*
 * Subclass of ServerControlException and parent of ServerNotReachableException; its four
 * constructors forward message and cause unchanged to the superclass.
 */
package com.calmelio.ctm.servers.errors;

public class ConnectionException extends ServerControlException {
	private static final long	serialVersionUID	= 5182513832886728665L;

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
