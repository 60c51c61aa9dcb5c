package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Response to a request to create a conference.
 * 
 * 
*/
public class CreateConferenceResponse extends AbstractConferenceResponse {

	/**
	 * {@inheritDoc} This class does not add further processing behavior to its superclass. 
	 */
	@Override
	protected boolean processResponseNode(String name, String value, LinkedList<String> parents) {
		// The superclass reads the new conference's id from the top-level ConfGID; nothing else is
		// kept.
		return false;
	}
}
