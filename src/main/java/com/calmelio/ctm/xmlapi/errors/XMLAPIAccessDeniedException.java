package com.calmelio.ctm.xmlapi.errors;

/**
 * An error caused by the access denied from the NH/CTM.
 *
 */
public class XMLAPIAccessDeniedException extends XMLAPIHandlerException {

	/**
	 * serial ID version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Used when the NH/CTM denies access. The second constructor keeps the underlying cause.
	 */
	public XMLAPIAccessDeniedException(String message) {
		super(message);
	}

	public XMLAPIAccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}
}
