package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to get detailed information about a conference. The
 * method {@link #setConfGID(String)} must be called before
 * {@link AbstractConferenceRequest#toByteArray()} is called.
 * 
 * 
*/
public class GetConferenceInfoRequest extends AbstractConferenceRequest {
	
	/**
	 * Creates a new request for retrieving detailed information about a conference. 
	 */
	public GetConferenceInfoRequest () {
		// ConfGID must be set before toByteArray(), and nothing here checks that it was.
		setMessageName("Get_Conference_Info_Request");
	}
	
}
