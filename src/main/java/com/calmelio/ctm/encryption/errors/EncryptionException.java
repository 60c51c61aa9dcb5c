/*
 * Checked exception for encryption errors, extending Exception directly; each of its four
 * constructors forwards message and cause unchanged.
 */
package com.calmelio.ctm.encryption.errors;

public class EncryptionException extends Exception {
	private static final long	serialVersionUID	= 5365749391392088512L;

	public EncryptionException() {
		super();
	}

	public EncryptionException(String message) {
		super(message);
	}

	public EncryptionException(Throwable cause) {
		super(cause);
	}

	public EncryptionException(String message, Throwable cause) {
		super(message, cause);
	}

}
