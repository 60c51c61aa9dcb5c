/*
 * Signals a call rejected because the gatekeeper license is expired or invalid, parallel to
 * AuthorizerLicenseInvalidException for the management license. getMessage returns a fixed text.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The gatekeeper license cannot be located or validated
 */
public final class GatekeeperLicenseInvalidException extends RejectedCallException 
{
	private static final long serialVersionUID = -4053761090004344887L;

	public GatekeeperLicenseInvalidException() {
		super();
	}

	public GatekeeperLicenseInvalidException(String message) {
		super(message);
	}

	public GatekeeperLicenseInvalidException(Throwable cause) {
		super(cause);
	}

	public GatekeeperLicenseInvalidException(String message, Throwable cause) {
		super(message, cause);
	}
	
	@Override
	public String getMessage(){
		return "The gatekeeper license is either expired or invalid";
	}
}
