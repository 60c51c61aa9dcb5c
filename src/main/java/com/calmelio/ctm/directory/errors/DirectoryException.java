/*
 * Checked base exception for directory errors; OrganizationNotFoundException and
 * UserNotFoundException extend it, and its constructors pass message and cause unchanged.
 */
package com.calmelio.ctm.directory.errors;

public class DirectoryException extends Exception {
	private static final long	serialVersionUID	= 8842514861359412280L;

	public DirectoryException() {
		super();
	}

	public DirectoryException(String message) {
		super(message);
	}

	public DirectoryException(Throwable cause) {
		super(cause);
	}

	public DirectoryException(String message, Throwable cause) {
		super(message, cause);
	}

}
