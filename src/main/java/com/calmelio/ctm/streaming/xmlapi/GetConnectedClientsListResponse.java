package com.calmelio.ctm.streaming.xmlapi;

/**
 * This class represents the response message to a GetConnectedClientsListRequest message.
 * It includes a response code indicating the status of the request, and a client list with the
 * connected clients information details.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetConnectedClientsListResponse extends StreamingClientListResponse {
	
}
