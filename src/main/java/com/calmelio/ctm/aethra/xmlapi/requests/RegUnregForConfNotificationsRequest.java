/*
 * Builds RegUnreg_For_Conf_Notifications_Request from a cookie and a flag that chooses between
 * registering and unregistering.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * Wrapper for the <code>RegUnreg_For_Conf_Notifications_Request</code> message.
 * 
 */
public class RegUnregForConfNotificationsRequest extends XMLRequest {

	public RegUnregForConfNotificationsRequest() {
		setMessageName("RegUnreg_For_Conf_Notifications_Request");
	}

	public void setCookie(final int iCookie) {
		m_RequestBuilder.writeNode("Cookie", iCookie);
	}

	public void setRegister(final boolean bRegister) {
		// Register is sent as "1" to register and "0" to unregister.
		m_RequestBuilder.writeNode("Register", (bRegister) ? "1" : "0");
	}
}
