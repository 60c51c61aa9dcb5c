/*
 * Requests one recording's info; super(false, false) writes a bare RecordingID node and makes it
 * required.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class GetRecordingInfoRequest extends AbstractRecordingRequest {
	public GetRecordingInfoRequest() {
		super(false, false);
		setMessageName("Get_Recording_Info_Request");
	}

	public void setRecordingID(String sRecordingID) {
		addRecordingID(sRecordingID);
	}
}
