package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to get detailed a video-related information about a
 * conference. The method {@link #setConfGID(String)} must be called before
 * {@link AbstractConferenceRequest#toByteArray()} is called.
 * 
 * 
 */
public class GetConferenceVideoInfoRequest extends AbstractConferenceRequest {
	
	/**
	 * Creates a new request for retrieving detailed decoder data of a conference. 
	 */
	public GetConferenceVideoInfoRequest () {
		// As with GetConferenceInfoRequest, only ConfGID is written, and it must be set before
		// toByteArray().
		setMessageName("Get_Conference_Video_Info_Request");
	}

}
