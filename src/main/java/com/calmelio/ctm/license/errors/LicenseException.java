/*
 * Checked exception for licence errors, extending Exception directly; its four constructors
 * forward message and cause unchanged.
 */
package com.calmelio.ctm.license.errors;

public class LicenseException extends Exception {
	private static final long	serialVersionUID	= 5086947095633979044L;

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
