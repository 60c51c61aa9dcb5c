package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents the response message to a GetConnectedClientsRequest request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetConnectedClientsResponse extends StreamingClientListResponse {
	
}
