/*
 * Builds MCU_XML_API_Init_Request, which carries only its name.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class MCUXMLAPIInitRequest extends XMLRequest {

	public MCUXMLAPIInitRequest() {
		setMessageName("MCU_XML_API_Init_Request");
	}

}
