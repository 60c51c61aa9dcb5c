/*
 * Subclass of ServerPoolException rather than ServerControlException, so it is caught with that
 * type; constructors forward message and cause unchanged.
 */
package com.calmelio.ctm.servers.errors;

public class ServerNotFoundException extends ServerPoolException {
	private static final long	serialVersionUID	= 5477197318101497525L;

	public ServerNotFoundException() {
		super();
	}

	public ServerNotFoundException(String message) {
		super(message);
	}

	public ServerNotFoundException(Throwable cause) {
		super(cause);
	}

	public ServerNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
