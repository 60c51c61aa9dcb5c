/*
 * Checked exception for message exchange failures; each of the four constructors forwards an
 * optional message and cause unchanged to Exception.
 */
package com.calmelio.ctm.messaging.errors;

public class MessageExchangeException extends Exception {

	private static final long serialVersionUID = -7871648392390025373L;

	public MessageExchangeException() {
		super();
	}

	public MessageExchangeException(String message) {
		super(message);
	}

	public MessageExchangeException(Throwable cause) {
		super(cause);
	}

	public MessageExchangeException(String message, Throwable cause) {
		super(message, cause);
	}

}
