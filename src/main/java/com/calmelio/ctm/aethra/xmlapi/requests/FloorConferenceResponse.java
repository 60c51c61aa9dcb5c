package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Response to the request to set the floor of a conference.
 * 
 * 
*/
public class FloorConferenceResponse extends AbstractConferenceResponse {

	/**
	 * {@inheritDoc} This class does not add further processing behavior to its superclass. 
	 */
	@Override
	protected boolean processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		// Nothing beyond the top-level ConfGID is recognised; other elements fall through to
		// XMLResponse.
		return false;
	}
}
