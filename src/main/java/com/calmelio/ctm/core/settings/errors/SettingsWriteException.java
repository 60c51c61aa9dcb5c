/*
 * Thrown by SettingsWriter.commit when the settings file cannot be written; its four constructors
 * only forward an optional message and cause to SettingsException.
 */
package com.calmelio.ctm.core.settings.errors;

public class SettingsWriteException extends SettingsException {

	private static final long serialVersionUID = -9105815535255991864L;

	public SettingsWriteException() {
	}

	public SettingsWriteException(final String message) {
		super(message);
	}

	public SettingsWriteException(final Throwable cause) {
		super(cause);
	}

	public SettingsWriteException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
