/*
 * Asks for the recorder status, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class GetRecorderStatusRequest extends XMLRequest {
	public GetRecorderStatusRequest() {
		setMessageName("Get_Recorder_Status_Request");
	}
}
