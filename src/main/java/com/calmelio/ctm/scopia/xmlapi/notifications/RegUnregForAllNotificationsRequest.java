/*
 * Builds the request to register or unregister for all notifications. The constructor sets the
 * message name, then setCookie and setRegister each write a node through m_RequestBuilder.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Request;

public class RegUnregForAllNotificationsRequest extends Request {
	
	
	public RegUnregForAllNotificationsRequest() {
		super();
		this.setMessageName("RegUnreg_For_All_Notifications_Request");
	}
	

	public void setCookie(int cookie) {
		m_RequestBuilder.writeNode("Cookie", cookie);
	}
	
	public void setRegister(boolean bRegister)  {
		m_RequestBuilder.writeNode("Register", bRegister);
	}





}
