/*
 * Signals a call rejected because internal bandwidth within the site is congested, whereas
 * CrossNetworkCongestionException covers the location-profile limit. getMessage returns a constant
 * text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

public class InnerNetworkCongestionException extends RejectedCallException {
	private static final long	serialVersionUID	= -6553782670437217581L;

	public InnerNetworkCongestionException() {
		super();
	}

	public InnerNetworkCongestionException(String message) {
		super(message);
	}

	public InnerNetworkCongestionException(Throwable cause) {
		super(cause);
	}

	public InnerNetworkCongestionException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return "There is a bandwidth resource issue – internal bandwidth in the site is congested";
	}

}
