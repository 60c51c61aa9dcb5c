/*
 * Checked exception for cache errors; its four constructors hand message and cause unchanged to
 * Exception, and CacheNotFoundException extends it.
 */
package com.calmelio.ctm.cache.errors;

public class CacheException extends Exception {
	private static final long	serialVersionUID	= 968196408185819179L;

	public CacheException() {
		super();
	}

	public CacheException(String message) {
		super(message);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}

}
