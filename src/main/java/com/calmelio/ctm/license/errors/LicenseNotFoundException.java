/*
 * Signals that no license data could be obtained; because it extends LicenseException, any handler
 * catching LicenseException also receives it.
 */
package com.calmelio.ctm.license.errors;

/**
 * @ingroup license
 */
public class LicenseNotFoundException extends LicenseException {

	private static final long serialVersionUID = 4763710900817356653L;

	public LicenseNotFoundException() {
	}

	public LicenseNotFoundException(String message) {
		super(message);
	}

	public LicenseNotFoundException(Throwable cause) {
		super(cause);
	}

	public LicenseNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
