/*
 * A SettingsException subtype carrying no extra state; its four constructors only forward an
 * optional message and cause to the superclass.
 */
package com.calmelio.ctm.core.settings.errors;

public class SettingsReadException extends SettingsException {

	private static final long serialVersionUID = -3563624949131447612L;

	public SettingsReadException() {
	}

	public SettingsReadException(final String message) {
		super(message);
	}

	public SettingsReadException(final Throwable cause) {
		super(cause);
	}

	public SettingsReadException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
