package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

/**
 * This class represents the RegUnreg_For_Notifications_Request request message.
 * 
 * See the streaming documentation for a description of the XML format used in the protocol.
 * 
 */
public class RegUnregForNotificationsRequest extends XMLRequest {
	
	public RegUnregForNotificationsRequest() {
		setMessageName("RegUnreg_For_Notifications_Request");
	}

	public void setRegister(boolean bRegister) {
		// Each call writes another Register node, with the literal text True or False.
		m_RequestBuilder.writeNode("Register", bRegister ? "True" : "False");
	}
	
}
