package com.calmelio.ctm.aethra;

import com.calmelio.ctm.aethra.xmlapi.XMLAPIConstants;

/**
 * The result of inviting a participant.
 */
public class InviteParticipantResult {
	/**
	 * A plain holder. Every field stays null until set, and setReturnValue does not restrict the
	 * value to the three documented results.
	 */
	private XMLAPIConstants.ReturnValue m_ReturnValue;
	private String m_sDialStr;
	private String m_sPID;
	
	/**
	 * @return The dial string of the participant provided by the client.
	 */
	public String getDialStr() {
		return m_sDialStr;
	}

	/**
	 * @return The participant ID assigned by the server.
	 */
	public String getPID() {
		return m_sPID;
	}

	/**
	 * @return OK or ALREADY_IN_LIST, or INVALID_ATTRIBUTE_VALUE.
	 */
	public XMLAPIConstants.ReturnValue getReturnValue() {
		return m_ReturnValue;
	}

	/**
	 * @param sDialStr the dial string of the participant.
	 */
	public void setDialStr(String sDialStr) {
		m_sDialStr = sDialStr;
	}

	/**
	 * @param sPID the participant ID to set.
	 */
	public void setPID(String sPID) {
		m_sPID = sPID;
	}

	/**
	 * @param result OK or ALREADY_IN_LIST, or INVALID_ATTRIBUTE_VALUE.
	 */
	public void setReturnValue(XMLAPIConstants.ReturnValue result) {
		m_ReturnValue = result;
	}
}
