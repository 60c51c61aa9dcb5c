/*
 * Builds a Get_Participant_List_Request, which carries only its name and what the conference base
 * class adds.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Wrapper for the <code>Get_Participant_List_Request</code> message.
 * 
 */
public class GetParticipantListRequest extends AbstractConferenceRequest {

	public GetParticipantListRequest() {
		setMessageName("Get_Participant_List_Request");
	}
}
