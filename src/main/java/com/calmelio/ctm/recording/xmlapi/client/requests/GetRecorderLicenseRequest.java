/*
 * Asks for the recorder license, adding no nodes of its own.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.xmlapi.XMLRequest;

public class GetRecorderLicenseRequest extends XMLRequest {
	public GetRecorderLicenseRequest() {
		setMessageName("Get_Recorder_License_Request");
	}
}
