/*
 * A checked exception: callers must catch or declare it, and each constructor only forwards its
 * message or cause to Exception.
 */
package com.calmelio.ctm.core.tools.errors;

public class ObjectFactoryException extends Exception {
	private static final long serialVersionUID = -8439070699250357305L;

	/**
	 * Leaves both message and cause null.
	 */
	public ObjectFactoryException() {
	}

	public ObjectFactoryException(final String message) {
		super(message);
	}

	public ObjectFactoryException(final Throwable cause) {
		super(cause);
	}

	public ObjectFactoryException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
