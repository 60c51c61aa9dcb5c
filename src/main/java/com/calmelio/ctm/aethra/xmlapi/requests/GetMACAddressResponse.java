package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Response to a request to get the MAC address of the MCU. After processing
 * the response you can access the MCU's MAC address by calling
 * {@link #getMACAddress()}.
 * 
 * 
*/
public class GetMACAddressResponse extends XMLResponse {
	
	private String	m_sMACAddress;
	
	/**
	 * Returns the parsed MAC address from the response.
	 * 
	 * @return the MAC address as a String
	 */
	public String getMACAddress() {
		return m_sMACAddress;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// Only a top-level MacAddress element counts; its value is kept as a raw string and stays
		// null if the element is absent.
		if (parents.isEmpty() && sName.equals("MacAddress")) {
			m_sMACAddress = sValue;
		}
		else {
			super.processElement(sName, sValue, parents);
		}
	}
}
