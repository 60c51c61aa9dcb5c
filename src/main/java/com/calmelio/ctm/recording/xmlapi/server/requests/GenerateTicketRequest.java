/*
 * Ticket request exposing the last parsed recording ID; at least one must be present.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class GenerateTicketRequest extends AbstractRecordingRequest {

	@Override
	public String getRecordingID() {
		return super.getRecordingID();
	}
	
}
