/*
 * Marks a connection failure where the server is not running, so callers can catch it apart from
 * other ConnectionException cases; constructors forward message and cause.
 */
package com.calmelio.ctm.servers.errors;

/**
 * class for server not running
 */
public class ServerNotRunningException extends ConnectionException {

	private static final long serialVersionUID = 2014625208978634513L;

	public ServerNotRunningException() {
	}

	public ServerNotRunningException(String message) {
		super(message);
	}

	public ServerNotRunningException(Throwable throwable) {
		super(throwable);
	}

	public ServerNotRunningException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
