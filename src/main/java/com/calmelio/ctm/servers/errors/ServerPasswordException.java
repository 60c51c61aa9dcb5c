/*
 * Reports server password errors as a ServerControlException subtype, so a handler for control
 * failures also catches it; each constructor forwards message and cause unchanged.
 */
package com.calmelio.ctm.servers.errors;

/**
 * general exception class for errors in server passwords
 */
public class ServerPasswordException extends ServerControlException{

	private static final long serialVersionUID = -7189504014288801615L;

	public ServerPasswordException() {
	}

	public ServerPasswordException(String message) {
		super(message);
	}

	public ServerPasswordException(Throwable throwable) {
		super(throwable);
	}

	public ServerPasswordException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
