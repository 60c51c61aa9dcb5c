package com.calmelio.ctm.xmlapi.errors;

/**
 * A class of errors thrown by the XML API handler when NH/CTM returns ReturnValue with the value other than
 * {@code _Success}. Contains the exact reason of the failure.
 *
 */
public class XMLAPICommandFailureException extends XMLAPIHandlerException {

	public XMLAPICommandFailureException(final String returnValue, final String errorDetails) {
		// errorDetails becomes the exception message. returnValue is kept separately and read back
		// through getReturnValue.
		super(errorDetails);
		m_sReturnValue = returnValue;
	}

	public XMLAPICommandFailureException(final String returnValue, final String errorDetails,
			final Throwable cause) {
		super(errorDetails, cause);
		m_sReturnValue = returnValue;
	}

	/**
	 * Serial ID version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as passed, so it can be null.
	 */
	private String m_sReturnValue;

	/**
	 * Returns the exact reason of the error
	 *
	 * @return Error reason as a string
	 */
	public String getReturnValue() {
		return m_sReturnValue;
	}
}
