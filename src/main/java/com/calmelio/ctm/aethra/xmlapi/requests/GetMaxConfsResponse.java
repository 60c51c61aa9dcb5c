package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * The response contains an integer that specifies the maximum number of
 * active conferences. After calling {@link #processMessage(java.io.InputStream)} you may read the
 * retrieved value by calling {@link #getMaxConfs()}.
 * 
 * 
*/
public class GetMaxConfsResponse extends XMLResponse {

	/**
	 * Stays 0 if no MaxConfs element was parsed, so a returned 0 cannot be told apart from a
	 * missing value.
	 */
	private int		m_iMaxConfs;
	
	/**
	 * Returns the maximum number of conferences that is contained in the MaxConfs field
	 * of this response.
	*/
	public int getMaxConfs() {
		return m_iMaxConfs;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (sName.equals("MaxConfs")) {
			// Matched at any nesting depth; a non-numeric value throws NumberFormatException.
			m_iMaxConfs = Integer.parseInt(sValue);
		}
		else {
			super.processElement(sName, sValue, parents);
		}
	}
	
}
