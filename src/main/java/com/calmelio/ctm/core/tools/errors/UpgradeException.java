/*
 * Checked exception for upgrade errors, extending Exception directly; its four constructors pass
 * message and cause to Exception unchanged.
 */
package com.calmelio.ctm.core.tools.errors;

public class UpgradeException extends Exception {
	private static final long	serialVersionUID	= 3965875329656804758L;

	public UpgradeException() {
		super();
	}

	public UpgradeException(String message) {
		super(message);
	}

	public UpgradeException(Throwable cause) {
		super(cause);
	}

	public UpgradeException(String message, Throwable cause) {
		super(message, cause);
	}

}
