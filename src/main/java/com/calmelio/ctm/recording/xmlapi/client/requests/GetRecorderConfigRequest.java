/*
 * Asks for the recorder configuration, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class GetRecorderConfigRequest extends XMLRequest {
	public GetRecorderConfigRequest() {
		setMessageName("Get_Recorder_Config_Request");
	}
}
