/*
 * A RejectedCallException subtype with the four usual delegating constructors and no getMessage
 * override, so its message handling is left entirely to RejectedCallException.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class MobileGuestLicenseExceededException extends RejectedCallException {

	private static final long	serialVersionUID	= -1130845260733024441L;

	public MobileGuestLicenseExceededException() {
		super();
	}

	public MobileGuestLicenseExceededException(String message) {
		super(message);
	}

	public MobileGuestLicenseExceededException(Throwable cause) {
		super(cause);
	}

	public MobileGuestLicenseExceededException(String message, Throwable cause) {
		super(message, cause);
	}

}
