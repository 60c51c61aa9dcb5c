/*
 * Reads a single recording's info; startElement creates the RecordedMeeting for a top-level
 * Recording and passes no element to the base class.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.RecordedMeeting;

import java.util.LinkedList;

public class GetRecordingInfoResponse extends AbstractRecordingResponse {
	public IRecordedMeeting getRecordingInfo() {
		return m_RecordingInfo;
	}

	@Override
	public void startElement(String sName, LinkedList<String> parents) {
		if (parents.isEmpty() && sName.equals("Recording")) {
			m_RecordingInfo = new RecordedMeeting();
		}
	}
}
