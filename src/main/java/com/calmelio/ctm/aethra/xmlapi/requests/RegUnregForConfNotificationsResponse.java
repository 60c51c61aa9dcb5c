/*
 * Reply to the conference notification registration; it adds nothing to XMLResponse.
 */
package com.calmelio.ctm.aethra.xmlapi.requests;

import com.calmelio.ctm.xmlapi.XMLResponse;

/**
 * Wrapper for the <code>RegUnreg_For_Conf_Notifications_Response</code> message.
 * 
 */
public class RegUnregForConfNotificationsResponse extends XMLResponse {

	public RegUnregForConfNotificationsResponse() {
	}

}
