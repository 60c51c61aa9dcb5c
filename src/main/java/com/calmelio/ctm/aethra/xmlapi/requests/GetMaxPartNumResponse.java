/*
 * Reads a Get_MaxPartNum_Response and keeps the integer found in its MaxParts element. Every other
 * element is passed on to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Wrapper for the <code>Get_MaxPartNum_Response</code> message.
 * 
 */
public class GetMaxPartNumResponse extends XMLResponse {

	/**
	 * Stays 0 until a MaxParts element is parsed.
	 */
	private int m_iMaxPartNumber;

	public GetMaxPartNumResponse() {
	}

	public int getMaxPartNumber() {
		return m_iMaxPartNumber;
	}

	@Override
	public void processElement(final String sName, final String sValue, final LinkedList<String> parents) {
		// MaxParts is matched by name alone, whatever its parent. Non-numeric text makes parseInt
		// throw NumberFormatException.
		if (sName.equals("MaxParts")) {
			m_iMaxPartNumber = Integer.parseInt(sValue);
		} else {
			super.processElement(sName, sValue, parents);
		}
	}
}
