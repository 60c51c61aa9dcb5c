package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

import java.util.LinkedList;

/**
 * Common superclass for the conference-based responses like
 * FloorConferenceResponse or CloseConferenceResponse.
 * 
 * 
*/
public abstract class AbstractConferenceResponse extends XMLResponse {

	/**
	 * Set only from a top-level ConfGID element; stays null if the response carries none.
	 */
	protected String m_sConfGID;
	
	/**
	 * Returns the global id of the conference this response is associated with.
	 * 
	 * @return the conference ID
	 */
	public String getConfGID() {
		return m_sConfGID;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.calmelio.ctm.xmlapi.XMLResponse#processElement(java.lang.String, java.lang.String, java.util.LinkedList)
	 */
	public void processElement(String sName, String sValue, LinkedList<String> parents) {
		// A ConfGID nested inside another element is not taken as the conference id; it goes to
		// the subclass hook instead.
		if (parents.isEmpty() && sName.equals("ConfGID")) {
			m_sConfGID = sValue;
		}
		else if (!processResponseNode(sName, sValue, parents)) {
			super.processElement(sName, sValue, parents);
		}
	}
	
	/**
	 * This method is similar to {@link #processElement(String, String, LinkedList)}. It
	 * differs in that it assumes that the ConfGID element has already been parsed.
	 * 
	 * @param sName the name of the element
	 * @param sValue the value of the element
	 * @param parents a LinkedList of String objects representing the hierarchy of
	 * 	elements in which the element associated with the supplied element name is found 
	 * @return true if the current subclass has recognized processed the current element and false
	 * 	otherwise
	 */
	protected abstract boolean processResponseNode(String sName, String sValue, LinkedList<String> parents); 

}
