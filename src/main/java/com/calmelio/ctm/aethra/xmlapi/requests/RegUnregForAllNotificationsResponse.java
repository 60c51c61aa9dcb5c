/*
 * Reply to the register/unregister-all request; it adds nothing to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * Wrapper for the <code>RegUnreg_For_All_Notifications_Response</code> message.
 * 
 */
public class RegUnregForAllNotificationsResponse extends XMLResponse {

	public RegUnregForAllNotificationsResponse() {
	}

}
