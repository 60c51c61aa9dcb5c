/*
 * Builds the list of conferences from a parsed response by reacting to element start, value and
 * end callbacks. A start tag for Conference or Config creates a fresh object held in a
 * current-object field, and each leaf value is routed by its immediate parent to the Helper setter
 * for that object. A closing Config is attached to the current conference, and a closing
 * Conference is appended to the list. A Config element is therefore expected inside a Conference
 * element.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Conference;
import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Response listing the active conferences. 
 * 
 * 
*/
public class GetConferenceListResponse extends XMLResponse {
	
	/**
	 * Filled in document order, one entry per closed Conference element; duplicates are kept.
	 */
	private ArrayList<Conference>	m_ConfList;
	private Conference				m_CurrConference;
	private Config					m_CurrConfig;
	
	/**
	 * Creates a new Get_Conference_List_Response
	 */
	public GetConferenceListResponse () {
		m_ConfList = new ArrayList<Conference>(1);
	}
	
	/**
	 * Returns the list of active conferences that is filled in this response from the MCU.
	 * 
	 * @return the conference list
	*/
	public Conference[] getConferenceList() {
		// Returns a new array, so an empty response yields a zero-length array rather than null.
		return m_ConfList.toArray(new Conference[0]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#startElement(java.lang.String, java.util.LinkedList)
	 */
	public void startElement(String sName, LinkedList<String> parents) {
		super.startElement(sName, parents);
		
		if (sName.equals("Conference")) {
			m_CurrConference = new Conference();
		}
		else if (sName.equals("Config")) {
			m_CurrConfig = new Config();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		if (null == parents || parents.isEmpty()) {
			super.processElement(sName, sValue, parents);
		}
		else {
			// Only the immediate parent is checked, so values nested deeper than a direct child go
			// to the superclass.
			String sParent = parents.getLast();
			
			if (sParent.equals("Conference")) {
				Helper.setConferenceProperty(m_CurrConference, sName, sValue);
			}
			else if (sParent.equals("Config")) {
				Helper.setConfigProperty(m_CurrConfig, sName, sValue);
			}
			else {
				super.processElement(sName, sValue, parents);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#endElement(java.lang.String, java.util.LinkedList)
	 */
	public void endElement(String sName, LinkedList<String> parents) {
		super.endElement(sName, parents);
		
		if (sName.equals("Config")) {
			// Uses the enclosing conference, which must still be open when Config closes.
			m_CurrConference.setConfig(m_CurrConfig);
			m_CurrConfig = null;
		}
		else if (sName.equals("Conference")) {
			m_ConfList.add(m_CurrConference);
			m_CurrConference = null;
		}
	}

}
