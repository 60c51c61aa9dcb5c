package com.calmelio.ctm.servers.errors;

/**
 * general exception class for errors for removed server functionality from 
 * a particular server version
 */
public class ServerVersionException extends ServerControlException {

	/**
	 * As a ServerControlException subclass, generic control handlers catch it unless a narrower
	 * catch comes first.
	 */
	private static final long serialVersionUID = 7629805756596929743L;

	public ServerVersionException() {
	}

	public ServerVersionException(String message) {
		super(message);
	}

	public ServerVersionException(Throwable throwable) {
		super(throwable);
	}

	public ServerVersionException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
