package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to close a conference. The method
 * {@link #setConfGID(String)} must be called before {@link #toByteArray()} is
 * called.
 * 
 * 
*/
public class CloseConferenceRequest extends AbstractConferenceRequest {
	
	/**
	 * Creates a new request for closing a conference. 
	 */
	public CloseConferenceRequest() {
		// Only ConfGID is written besides the message name, and callers must set it before
		// toByteArray().
		setMessageName("Close_Conference_Request");
	}
	
}
