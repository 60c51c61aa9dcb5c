package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Response to the request for closing a conference.
 * 
 * 
*/
public class CloseConferenceResponse extends AbstractConferenceResponse {

	/**
	 * {@inheritDoc} This class does not add additional processing behavior. 
	 */
	@Override
	protected boolean processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		// Only the top-level ConfGID is extracted; all other elements go to XMLResponse.
		return false;
	}
}
