package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Common superclass for the conference-based requests like
 * FloorConferenceRequest or CloseConferenceRequest. These requests have a
 * parametr ConfGID to specify the conference which is adressed by the request.
 * 
 * 
*/
public abstract class AbstractConferenceRequest extends XMLRequest {
	
	/**
	 * Sets the global id of the conference.
	 * 
	 * @param sConfGID
	 */
	public void setConfGID(String sConfGID) {
		// Subclasses may override this to add ordering rules; DeleteParticipantRequest opens its
		// PID list right after this node.
		m_RequestBuilder.writeNode("ConfGID", sConfGID);
	}
	
}
