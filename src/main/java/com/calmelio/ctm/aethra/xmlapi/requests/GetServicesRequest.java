/*
 * Builds the Get_Services_Request message, which carries nothing besides its name.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Wrapper for the <code>Get_Services_Request</code> message.
 * 
 */
public class GetServicesRequest extends XMLRequest {

	public GetServicesRequest() {
		setMessageName("Get_Services_Request");
	}

}
