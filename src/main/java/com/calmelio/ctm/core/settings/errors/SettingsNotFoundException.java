/*
 * A SettingsException subtype with no state of its own; each of its four constructors passes the
 * optional message and cause straight to the superclass.
 */
package com.calmelio.ctm.core.settings.errors;

public class SettingsNotFoundException extends SettingsException {

	private static final long serialVersionUID = -4856460889013802310L;

	public SettingsNotFoundException() {
	}

	public SettingsNotFoundException(final String message) {
		super(message);
	}

	public SettingsNotFoundException(final Throwable cause) {
		super(cause);
	}

	public SettingsNotFoundException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
