package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * Response to a request to delete participants from an existing conference.
 * 
 * 
*/
public class DeleteParticipantResponse extends AbstractConferenceResponse {

	/**
	 * {@inheritDoc} This class does not add further processing behavior to its superclass. 
	 */
	@Override
	protected boolean processResponseNode(String name, String value, LinkedList<String> parents) {
		// Returning false leaves every element except the top-level ConfGID to the generic
		// XMLResponse handling.
		return false;
	}
}
