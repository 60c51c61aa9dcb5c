/*
 * A RejectedCallException subtype whose four constructors only delegate upward. It has no
 * getMessage override, so the reported message depends wholly on RejectedCallException.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class MobileHostOnClassicException extends RejectedCallException {
	private static final long	serialVersionUID	= 8330366811871512550L;

	public MobileHostOnClassicException() {
		super();
	}

	public MobileHostOnClassicException(String message) {
		super(message);
	}

	public MobileHostOnClassicException(Throwable cause) {
		super(cause);
	}

	public MobileHostOnClassicException(String message, Throwable cause) {
		super(message, cause);
	}

}
