package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to query the current status of the MCU to which this
 * request is sent.
 * 
 * 
*/
public class GetMCUStatusRequest extends XMLRequest {
	
	public GetMCUStatusRequest() {
		// Takes no parameters; the reply is parsed by GetMCUStatusResponse.
		setMessageName("Get_MCU_Status_Request");
	}
	
}
