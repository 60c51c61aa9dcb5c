/*
 * Base checked exception for server control failures; the command failure, password and version
 * exceptions extend it, and every constructor forwards to Exception.
 */
package com.calmelio.ctm.servers.errors;

public class ServerControlException extends Exception {

	private static final long serialVersionUID = 6543756717378737217L;

	public ServerControlException() {
	}

	public ServerControlException(String string) {
		super(string);
	}

	public ServerControlException(Throwable throwable) {
		super(throwable);
	}

	public ServerControlException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
