package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Response to the request to change the video mode of a participant.
 * 
 * 
*/
public class ChangeVideoModeResponse extends AbstractConferenceResponse {

	/**
	 * {@inheritDoc} This class does not add additional processing behavior.
	 */
	@Override
	protected boolean processResponseNode(String name, String value, LinkedList<String> parents) {
		// Returning false sends every element except a top-level ConfGID to the generic
		// XMLResponse handling.
		return false;
	}
}
