/*
 * Signals a call rejected because the destination service has no association with an online MCU.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * Destination service has no association with an online MCU
 */
public final class MCUServiceNoAssociationException extends RejectedCallException {
	private static final long	serialVersionUID	= -4958551877497948667L;

	public MCUServiceNoAssociationException() {
		super();
	}

	public MCUServiceNoAssociationException(String message) {
		super(message);
	}

	public MCUServiceNoAssociationException(Throwable cause) {
		super(cause);
	}

	public MCUServiceNoAssociationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The constant gives a remedy rather than a description: it advises associating the service
	 * with an MCU, possibly by importing the services again.
	 */
	@Override
	public String getMessage() {
		return "Make sure that this service is associated with an MCU (the services may need to be imported again)";
	}
}
