/*
 * Subclass of ServerControlException, caught by any handler of that type; each constructor passes
 * message and cause straight to it.
 */
package com.calmelio.ctm.servers.errors;

public class LicenseException extends ServerControlException {
	private static final long	serialVersionUID	= 5315389816265151663L;

	public LicenseException() {
		super();
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

}
