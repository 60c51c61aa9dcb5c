/*
 * Subclass of ServerControlException, so a handler for that type also catches it; each constructor
 * forwards message and cause unchanged.
 */
package com.calmelio.ctm.servers.errors;

public class AccessDeniedException extends ServerControlException {
	private static final long	serialVersionUID	= 645198181100374566L;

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
