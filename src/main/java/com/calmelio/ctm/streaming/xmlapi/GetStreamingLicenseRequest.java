package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * This class represents the Get_Streaming_License_Request request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class GetStreamingLicenseRequest extends XMLRequest {
	
	/**
	 * Has no body elements; the message name alone identifies the request.
	 */
	public GetStreamingLicenseRequest() {
		setMessageName("Get_Streaming_License_Request");
	}
}
