/*
 * Keep-alive request, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class KeepAliveRequest extends XMLRequest {
	public KeepAliveRequest() {
		setMessageName("Keep_Alive_Request");
	}
}
