/*
 * Parses a reply whose root element is Recording: startElement puts a new RecordedMeeting into the
 * inherited m_RecordingInfo field when that root opens, and getRecordingInfo returns whatever that
 * field currently holds.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.RecordedMeeting;

import java.util.LinkedList;

public class StartRecordingResponse extends AbstractRecordingResponse {

	public IRecordedMeeting getRecordingInfo() {

		return m_RecordingInfo;
	}

    @Override
	public void startElement(String sName, LinkedList<String> parents) {

    	if (parents.isEmpty()) {
    		if (sName.equals("Recording")) {
    			m_RecordingInfo = new RecordedMeeting();
    		}
    	}
	}
}
