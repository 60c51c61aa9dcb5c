package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.MCUStatus;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Response to a Get_MCU_Status_Request. Returns the current status of the MCU.
 * 
 * 
*/
public class GetMCUStatusResponse extends XMLResponse {

	private MCUStatus	m_MCUStatus;
	
	/**
	 * Returns the value that was filled into this response (after parsing the response).
	 * 
	 * @return the MCUStatus parsed from the response
	*/
	public MCUStatus getMCUStatus() {
		return m_MCUStatus;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// Matched at any nesting depth, unlike the top-level checks elsewhere here; a non-numeric
		// value throws NumberFormatException.
		if (sName.equals("MCUStatus")) {
			m_MCUStatus = MCUStatus.valueOf(Integer.parseInt(sValue));
		}
		else {
			super.processElement(sName, sValue, parents);
		}
	}

}
