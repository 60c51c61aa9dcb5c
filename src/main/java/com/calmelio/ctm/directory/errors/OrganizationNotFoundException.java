/*
 * Checked subtype of DirectoryException, so a handler for DirectoryException catches it too; each
 * of its four constructors forwards message and cause to the parent unchanged.
 */
package com.calmelio.ctm.directory.errors;

public class OrganizationNotFoundException extends DirectoryException {
	private static final long	serialVersionUID	= 545363681616962640L;

	public OrganizationNotFoundException() {
		super();
	}

	public OrganizationNotFoundException(String message) {
		super(message);
	}

	public OrganizationNotFoundException(Throwable cause) {
		super(cause);
	}

	public OrganizationNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
