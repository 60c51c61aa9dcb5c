/*
 * Builds a Get_Participant_Info_Request that adds a PID node to what the conference base class
 * writes.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Wrapper for the <code>Get_Participant_Info_Request</code> message.
 * 
 */
public class GetParticipantInfoRequest extends AbstractConferenceRequest {

	public GetParticipantInfoRequest() {
		setMessageName("Get_Participant_Info_Request");
	}

	/**
	 * Each call writes another PID node through the shared request builder.
	 */
	public void setPID(final String sPID) {
		m_RequestBuilder.writeNode("PID", sPID);
	}
}
