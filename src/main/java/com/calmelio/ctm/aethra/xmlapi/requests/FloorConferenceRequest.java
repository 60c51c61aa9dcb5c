package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to set the floor of a conference to a given participant.
 * The method {@link #setPID(String)} must be called before
 * {@link #toByteArray()} is called.
 * 
 * 
*/
public class FloorConferenceRequest extends AbstractConferenceRequest {

	/**
	 * Creates a new request for setting the floor of a conference. 
	 */
	public FloorConferenceRequest() {
		setMessageName("Floor_Conference_Request");
	}
	
	/**
	 * Sets the PID of the participant who shall receive the floor.
	 * 
	 * @param sPID the PID of the participant
	 */
	public void setPID(String sPID) {
		// This is expected once per request along with ConfGID, and the class comment requires it
		// before toByteArray().
		m_RequestBuilder.writeNode("PID", sPID);
	}
}
