/*
 * Requests a ticket for a recording.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class GenerateTicketRequest extends XMLRequest {
	public GenerateTicketRequest() {
		setMessageName("Generate_Ticket_Request");
	}
	
	/**
	 * Each call writes another RecordingID node straight to the builder; nothing replaces an
	 * earlier one.
	 */
	public void setRecordingID(String sRecordingID) {
		m_RequestBuilder.writeNode("RecordingID", sRecordingID);
	}
}
