/*
 * Builds the Keep_Alive_Request message, which has a name and no body elements.
 */
package com.calmelio.ctm.streaming.xmlapi;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class KeepAliveRequest extends XMLRequest {
	public KeepAliveRequest() {
		setMessageName("Keep_Alive_Request");
	}
}
