/*
 * A final, narrower MessageExchangeException that lets callers catch this case apart from the
 * general one; each constructor forwards its message and cause unchanged to the parent.
 */
package com.calmelio.ctm.messaging.errors;

public final class MessageExchangeNotAvailableException extends MessageExchangeException {

	private static final long serialVersionUID = -6043909352601062191L;

	public MessageExchangeNotAvailableException() {
		super();
	}

	public MessageExchangeNotAvailableException(String message) {
		super(message);
	}

	public MessageExchangeNotAvailableException(Throwable cause) {
		super(cause);
	}

	public MessageExchangeNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
