package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.MCUConfig;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Response to a {@link GetConfigRequest} which contains the configuration
 * information for the given MCU platform as {@link MCUConfig} object.
 * 
 * 
*/
public class GetConfigResponse extends XMLResponse {

	private MCUConfig	m_Config;
	
	/**
	 * Returns the MCU configuration object as retrieved from the MCU.
	 * 
	 * @return the MCUConfig object contained in this response
	 */
	public MCUConfig getMCUConfig() {
		return m_Config;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#startElement(java.lang.String, java.util.LinkedList)
	 */
	public void startElement(String sName, LinkedList<String> parents) {
		super.startElement(sName, parents);
		
		if (sName.equals("Config")) {
			// A new MCUConfig is created for each Config element, so a second Config replaces the
			// first.
			m_Config = new MCUConfig();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// Only direct children of Config are applied to it; everything else goes to XMLResponse.
		if (null == parents || parents.isEmpty() || !parents.getLast().equals("Config")) {
			super.processElement(sName, sValue, parents);
		}
		else {
			Helper.setMCUConfigProperty(m_Config, sName, sValue);
		}
	}
}
