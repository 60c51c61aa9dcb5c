/*
 * Signals a call rejected because the destination's network segment cannot be reached from the
 * source.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The network segment of the destination is not reachable.
 */
public final class NetworkNotReachableException extends RejectedCallException 
{
	private static final long serialVersionUID = 8125663167389772120L;

	public NetworkNotReachableException() {
		super();
	}

	public NetworkNotReachableException(String message) {
		super(message);
	}

	public NetworkNotReachableException(Throwable cause) {
		super(cause);
	}

	public NetworkNotReachableException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The two concatenated literals form one sentence plus a hint that the locations may sit in
	 * sites with no connectivity between them. Any constructor message is ignored here.
	 */
	@Override
	public String getMessage(){
		return "There is no connection between two locations specified in the management system. "
				+ "(Perhaps the locations are in different sites, and there is no connectivity between the sites)";
	}
}
