/*
 * Checked exception for settings errors, extending Exception directly; each of its four
 * constructors hands message and cause to Exception unchanged.
 */
package com.calmelio.ctm.core.settings.errors;

public class SettingsException extends Exception {
	private static final long	serialVersionUID	= 1328320887535867595L;

	public SettingsException() {
		super();
	}

	public SettingsException(String message) {
		super(message);
	}

	public SettingsException(Throwable cause) {
		super(cause);
	}

	public SettingsException(String message, Throwable cause) {
		super(message, cause);
	}

}
