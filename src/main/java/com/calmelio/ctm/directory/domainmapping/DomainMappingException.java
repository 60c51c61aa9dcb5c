/*
 * Checked exception thrown by the domain mapping manager when the file cannot be read or written,
 * when it is not initialized, or when required values are missing.
 */
package com.calmelio.ctm.directory.domainmapping;

public class DomainMappingException extends Exception {
	private static final long	serialVersionUID	= 7674918311415852851L;

	public DomainMappingException() {
		super();
	}

	public DomainMappingException(String message) {
		super(message);
	}

	public DomainMappingException(Throwable cause) {
		super(cause);
	}

	public DomainMappingException(String message, Throwable cause) {
		super(message, cause);
	}

}
