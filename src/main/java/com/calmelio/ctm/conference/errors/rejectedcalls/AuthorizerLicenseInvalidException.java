/*
 * Signals a call rejected because the management license is expired or invalid. The constructors
 * delegate to RejectedCallException unchanged.
 */
package com.calmelio.ctm.conference.errors.rejectedcalls;

/**
 * The management license cannot be located or validated
 */
public final class AuthorizerLicenseInvalidException extends RejectedCallException 
{
	private static final long serialVersionUID = 954106245822739929L;

	public AuthorizerLicenseInvalidException() {
		super();
	}

	public AuthorizerLicenseInvalidException(String message) {
		super(message);
	}

	public AuthorizerLicenseInvalidException(Throwable cause) {
		super(cause);
	}

	public AuthorizerLicenseInvalidException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * The class is final, so this fixed text is the only getMessage result, even when a message
	 * was passed in.
	 */
	@Override
	public String getMessage(){
		return "The management system license is either expired or invalid";
	}
}
