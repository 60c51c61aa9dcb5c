/*
 * Subclass of ServerControlException; its four constructors hand message and cause unchanged to
 * the superclass constructors of the same shape.
 */
package com.calmelio.ctm.servers.errors;

public class TLSException extends ServerControlException {
	private static final long	serialVersionUID	= 8838681121152269347L;

	public TLSException() {
		super();
	}

	public TLSException(String message) {
		super(message);
	}

	public TLSException(Throwable cause) {
		super(cause);
	}

	public TLSException(String message, Throwable cause) {
		super(message, cause);
	}

}
