package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to query the MAC address of the MCU.
 * 
 * 
*/
public class GetMACAddressRequest extends XMLRequest {
	
	/**
	 * Creates a new request which will retrieve the MCU's MAC address.
	 */
	public GetMACAddressRequest() {
		// The message name is spelled Get_MacAddress_Request, not with MAC in capitals.
		setMessageName("Get_MacAddress_Request");
	}
	
}
