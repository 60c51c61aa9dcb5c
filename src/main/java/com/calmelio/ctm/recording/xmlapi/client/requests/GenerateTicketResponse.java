/*
 * Reads the ticket from a ticket response and passes every other element to the generic response
 * handling.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

public class GenerateTicketResponse extends XMLResponse {
	private String ticket;

	public GenerateTicketResponse() {
		setMessageName("Generate_Ticket_Response");
	}

	@Override
	public void processElement(String name, String value, LinkedList<String> parents) {
		// Ticket is matched at any depth, since parents is not checked.
		if(name.equals("Ticket")){
			ticket = value;
		}
		else{
			super.processElement(name, value, parents);
		}
	}
	
	public String getTicket(){
		return ticket;
	}
}
