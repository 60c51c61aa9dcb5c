/*
 * Signals a call rejected by an MCU device error. The class is final, the constructors delegate to
 * RejectedCallException, and getMessage returns one constant.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * MCU device error
 */
public final class MCUDeviceErrorException extends RejectedCallException {
	private static final long	serialVersionUID	= 5544014610546708342L;

	public MCUDeviceErrorException() {
		super();
	}

	public MCUDeviceErrorException(String message) {
		super(message);
	}

	public MCUDeviceErrorException(Throwable cause) {
		super(cause);
	}

	public MCUDeviceErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "There was an MCU device error";
	}
}
