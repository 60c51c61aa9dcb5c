/*
 * Checked exception for failures while storing, loading or changing manipulators or replacement
 * variables, optionally wrapping the underlying cause.
 */
package com.calmelio.ctm.dialstring.errors;

public class DialStringManipulatorException extends Exception {

	private static final long serialVersionUID = -256874170742625181L;

	public DialStringManipulatorException() {}

	public DialStringManipulatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DialStringManipulatorException(String message) {
		super(message);
	}

	public DialStringManipulatorException(Throwable cause) {
		super(cause);
	}

}
