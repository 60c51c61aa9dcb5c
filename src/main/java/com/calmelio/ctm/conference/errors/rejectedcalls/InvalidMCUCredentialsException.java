/*
 * Signals a call rejected because no online MCU is configured with the requested service.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * There are no MCUs available
 */
public class InvalidMCUCredentialsException extends RejectedCallException {
	private static final long	serialVersionUID	= -5908612001781296803L;

	public InvalidMCUCredentialsException() {
		super();
	}

	public InvalidMCUCredentialsException(String message) {
		super(message);
	}

	public InvalidMCUCredentialsException(Throwable cause) {
		super(cause);
	}

	public InvalidMCUCredentialsException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The fixed text points the user at the MCU administration username and password, so
	 * credential problems surface as this no-MCU message.
	 */
	@Override
	public String getMessage() {
		return "There are currently no MCUs online configured with the specified service – please check the administration username or password of the MCUs in the management system configuration";
	}
}
