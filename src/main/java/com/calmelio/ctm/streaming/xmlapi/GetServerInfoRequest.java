/*
 * Builds the Get_Server_Info_Request message, which carries only its message name.
 */
package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class GetServerInfoRequest extends XMLRequest {
	
	public GetServerInfoRequest() {
		setMessageName("Get_Server_Info_Request");
	}
}
