/*
 * Checked CacheException subtype, so a handler catching CacheException also catches this; each of
 * its constructors passes message and cause straight to the parent.
 */
package com.calmelio.ctm.cache.errors;

public class CacheNotFoundException extends CacheException {
	private static final long	serialVersionUID	= 5475270654777870840L;

	public CacheNotFoundException() {
		super();
	}

	public CacheNotFoundException(String message) {
		super(message);
	}

	public CacheNotFoundException(Throwable cause) {
		super(cause);
	}

	public CacheNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
