/*
 * Builds MCU_XML_API_Terminate_Request, which carries only its name.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class MCUXMLAPITerminateRequest extends XMLRequest {

	public MCUXMLAPITerminateRequest() {
		setMessageName("MCU_XML_API_Terminate_Request");
	}

}
