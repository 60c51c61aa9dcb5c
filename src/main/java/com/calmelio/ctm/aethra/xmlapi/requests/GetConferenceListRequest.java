package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to retrieve a list of conferences. You can get the list of
 * conferences by calling {@link GetConferenceListResponse#getConferenceList()}.
 * 
 * 
*/
public class GetConferenceListRequest extends XMLRequest {

	/**
	 * Takes no parameters, because the request asks for every active conference.
	 */
	public GetConferenceListRequest() {
		setMessageName("Get_Conference_List_Request");
	}
	
}
