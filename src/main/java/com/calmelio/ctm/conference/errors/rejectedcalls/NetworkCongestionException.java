/*
 * Signals a call rejected for lack of bandwidth, the general case beside
 * CrossNetworkCongestionException and InnerNetworkCongestionException. getMessage returns a fixed
 * text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The network is congested.
 */
public final class NetworkCongestionException extends RejectedCallException 
{
	private static final long serialVersionUID = -4978401651410107958L;

	public NetworkCongestionException() {
		super();
	}

	public NetworkCongestionException(String message) {
		super(message);
	}

	public NetworkCongestionException(Throwable cause) {
		super(cause);
	}

	public NetworkCongestionException(String message, Throwable cause) {
		super(message, cause);
	}

	@Override
	public String getMessage(){
		return "There is not enough bandwidth available";
	}
}
