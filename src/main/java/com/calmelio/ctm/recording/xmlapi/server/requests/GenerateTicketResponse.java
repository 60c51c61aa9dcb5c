/*
 * The public setTicket fills the Ticket node, which is written only when no payload field ahead of
 * it in the builder's order is set.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class GenerateTicketResponse extends AbstractRecordingResponse {

	public GenerateTicketResponse() {
		super(false, false);
		setMessageName("Generate_Ticket_Response");
	}
	
	@Override
	public void setTicket(String ticket) {
		super.setTicket(ticket);
	}
	
}
