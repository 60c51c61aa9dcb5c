/*
 * Subclass of ConnectionException, so handlers of ConnectionException or ServerControlException
 * both catch it; each constructor forwards message and cause unchanged.
 */
package com.calmelio.ctm.servers.errors;

public class ServerNotReachableException extends ConnectionException {
	private static final long	serialVersionUID	= 5916497446257569881L;

	public ServerNotReachableException() {
		super();
	}

	public ServerNotReachableException(String message) {
		super(message);
	}

	public ServerNotReachableException(Throwable cause) {
		super(cause);
	}

	public ServerNotReachableException(String message, Throwable cause) {
		super(message, cause);
	}

}
