package com.calmelio.ctm.xmlapi.errors;

/**
 * A class of errors thrown by the XML API handler
 *
 */
public class XMLAPIHandlerException extends Exception {

	/**
	 * Serial ID version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so callers must catch it or declare it.
	 */
	public XMLAPIHandlerException(String message) {
		super(message);
	}

	public XMLAPIHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
