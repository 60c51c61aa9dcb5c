package com.calmelio.ctm.aethra.xmlapi.requests;

import java.util.LinkedList;

/**
 * The response to a request to freeze an existing conference.
 * 
 * 
*/
public class FreezeConferenceResponse extends AbstractConferenceResponse {
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.aethra.xmlapi.requests.AbstractConferenceResponse#processResponseNode(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	protected boolean processResponseNode(String name, String value, LinkedList<String> parents) {
		// Lacks @Override but still implements the abstract hook, and returning false passes every
		// element on.
		return false;
	}

}
