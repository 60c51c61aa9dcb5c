/*
 * Checked exception for server pool errors; it extends Exception directly, so handlers written for
 * ServerControlException do not catch it.
 */
package com.calmelio.ctm.servers.errors;

public class ServerPoolException extends Exception {

	private static final long serialVersionUID = 4184666069099679590L;

	public ServerPoolException() {
	}

	public ServerPoolException(String string) {
		super(string);
	}

	public ServerPoolException(Throwable throwable) {
		super(throwable);
	}

	public ServerPoolException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
