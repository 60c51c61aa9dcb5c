/*
 * A RejectedCallException subtype with four delegating constructors and no getMessage override, so
 * unlike most classes here it reports no fixed text of its own.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class MobileUserLicenseExceededException extends RejectedCallException {
	private static final long	serialVersionUID	= 4517104902843963992L;

	public MobileUserLicenseExceededException() {
		super();
	}

	public MobileUserLicenseExceededException(String message) {
		super(message);
	}

	public MobileUserLicenseExceededException(Throwable cause) {
		super(cause);
	}

	public MobileUserLicenseExceededException(String message, Throwable cause) {
		super(message, cause);
	}

}
