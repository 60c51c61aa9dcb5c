package com.calmelio.ctm.aethra.xmlapi.requests;

/**
 * Represents a request to freeze a conference.
 * 
 * 
*/
public class FreezeConferenceRequest extends AbstractConferenceRequest {

	/**
	 * Creates a request to freeze a conference.
	 */
	public FreezeConferenceRequest () {
		setMessageName("Freeze_Conference_Request");
	}
	
	/**
	 * Sets the state of the conference to "frozen" or "unfrozen".
	 * 
	 * @param bFreezeOn
	 *            <code>true</code>, if the conference shall be set to "frozen"
	 *            and <code>false</code> otherwise
	 */
	public void setFreezeOn(boolean bFreezeOn) {
		// The flag is sent as "1" for frozen and "0" for unfrozen, not as true or false.
		m_RequestBuilder.writeNode("FreezeOn", bFreezeOn ? "1" : "0");
	}
}
