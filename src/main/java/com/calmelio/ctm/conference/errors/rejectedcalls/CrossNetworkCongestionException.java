/*
 * Signals a call rejected because bandwidth reached the upper limit of the location profile. The
 * constructors delegate to RejectedCallException, and getMessage ignores any passed message and
 * returns one fixed text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class CrossNetworkCongestionException extends RejectedCallException {
	private static final long	serialVersionUID	= -8631506385988807149L;

	public CrossNetworkCongestionException() {
		super();
	}

	public CrossNetworkCongestionException(String message) {
		super(message);
	}

	public CrossNetworkCongestionException(Throwable cause) {
		super(cause);
	}

	public CrossNetworkCongestionException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "There is a bandwidth resource issue – bandwidth has reached the upper limit defined in the location profile";
	}
}
