package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Represents a request to obtain information about the configuration of a given
 * MCU type or the currently used default configuration.
 * 
 * 
*/
public class GetConfigRequest extends XMLRequest {
	
	/**
	 * Creates a new request for retrieving the default configuration of the
	 * currently installed MCU.
	 */
	public GetConfigRequest () {
		setMessageName("Get_Config_Request");
	}
	
	/**
	 * Specifies the type of the MCU for which the configuration is requested.
	 * 
	 * @param mcuType
	 *            the MCU type
	 * @deprecated
	 */
	@Deprecated
	public void setMCUType(Config.MCUType mcuType) {
		// Without this node the MCU returns its currently used default configuration; a null
		// mcuType throws NullPointerException here.
		m_RequestBuilder.writeNode("MCUType", mcuType.value());
	}
}
