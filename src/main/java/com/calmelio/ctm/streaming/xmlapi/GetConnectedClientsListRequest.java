package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * This class represents the Get_ConnectedClients_List_Request request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetConnectedClientsListRequest extends XMLRequest {
	
	/**
	 * Has no body elements; the message name alone identifies the request.
	 */
	public GetConnectedClientsListRequest() {
		setMessageName("Get_ConnectedClients_List_Request");
	}

}
