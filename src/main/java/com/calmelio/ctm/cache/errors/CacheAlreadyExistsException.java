/*
 * A CacheException subtype whose constructors pass any message and cause straight to the parent,
 * so handlers can catch it alone or as CacheException.
 */
package com.calmelio.ctm.cache.errors;

/**
 * @see CacheException
 */
public class CacheAlreadyExistsException extends CacheException {

	/**
	 * Pinned so serialized instances stay compatible across recompiles.
	 */
	private static final long serialVersionUID = -445520086452026985L;

	public CacheAlreadyExistsException() {
		super();
	}

	public CacheAlreadyExistsException(String message) {
		super(message);
	}

	public CacheAlreadyExistsException(Throwable cause) {
		super(cause);
	}

	public CacheAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}

}
