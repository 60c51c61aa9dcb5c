/*
 * Checked subtype of DirectoryException, so code catching DirectoryException also catches it; each
 * of its four constructors forwards message and cause unchanged.
 */
package com.calmelio.ctm.directory.errors;

public class UserNotFoundException extends DirectoryException {
	private static final long	serialVersionUID	= 3741603982383516983L;

	public UserNotFoundException() {
		super();
	}

	public UserNotFoundException(String message) {
		super(message);
	}

	public UserNotFoundException(Throwable cause) {
		super(cause);
	}

	public UserNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
