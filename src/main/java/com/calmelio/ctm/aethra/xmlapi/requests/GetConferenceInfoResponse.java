package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.aethra.Conference;
import com.calmelio.ctm.aethra.Config;
import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Respons to a request to get detailed information about a conference.
 * 
 * 
*/
public class GetConferenceInfoResponse extends XMLResponse {

	/**
	 * Holds the last completed Conference and is null until a Conference element has ended.
	 */
	private Conference	m_Conference;
	/**
	 * These are working objects for the element currently open and are reset to null when it ends.
	 */
	private Conference	m_CurrConference;
	private Config		m_CurrConfig;
	
	/**
	 * Returns the parsed conference.
	 * 
	 * Only if the class has already been initialized with data from the
	 * MCU by calling the method {@link #processMessage(InputStream)}
	 * this method returns a valid Conference object.
	 * 
	 * @return the Conference object which inter alia contains the config
	 * for the conference as well as the participants. 
	 */
	public Conference getConference() {
		return m_Conference;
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
			String sParent = parents.getLast();
			
			// Routing uses only the direct parent, so a value goes to the conference or config
			// whose element immediately encloses it.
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
			// The parsed Config is attached to the enclosing conference when the Config element
			// ends, so Config is expected inside Conference.
			m_CurrConference.setConfig(m_CurrConfig);
			m_CurrConfig = null;
		}
		else if (sName.equals("Conference")) {
			// If several Conference elements appear, only the last one is kept.
			m_Conference = m_CurrConference;
			m_CurrConference = null;
		}
	}
	
}
