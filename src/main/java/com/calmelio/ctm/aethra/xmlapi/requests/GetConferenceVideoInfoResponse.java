package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Respons to a request to get detailed information about a conference.
 * 
 * 
 */
public class GetConferenceVideoInfoResponse extends AbstractConferenceResponse {

	@Override
	protected boolean processResponseNode(String name, String value, LinkedList<String> parents) {
		// Only ConfGID is extracted; video details fall through to XMLResponse.
		return false;
	}

}
