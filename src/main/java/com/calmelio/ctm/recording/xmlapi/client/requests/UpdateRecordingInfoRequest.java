/*
 * Builds an Update_Recording_Info_Request message. setRecordingInfo passes the meeting and this
 * request's builder to Helper.writeRecordingProperties, which writes the recording's properties
 * into the request.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class UpdateRecordingInfoRequest extends XMLRequest {

	public UpdateRecordingInfoRequest() {

		setMessageName("Update_Recording_Info_Request");
	}

	public void setRecordingInfo(IRecordedMeeting recording) {

		Helper.writeRecordingProperties(recording, m_RequestBuilder);
	}
}
