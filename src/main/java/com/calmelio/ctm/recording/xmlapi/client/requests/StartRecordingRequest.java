package com.calmelio.ctm.recording.xmlapi.client.requests;

import com.calmelio.ctm.recording.IRecordedMeeting;
import com.calmelio.ctm.recording.xmlapi.Helper;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class StartRecordingRequest extends XMLRequest {

	/**
	 * Constructor
	 */
	public StartRecordingRequest() {

		// Must match the server MessageParser key Start_Recording_Request exactly.
		setMessageName("Start_Recording_Request");
	}

	/**
	 * Set information about the recording to start.
	 *
	 * @param recording
	 */
	public void setRecordingInfo(IRecordedMeeting recording) {

		Helper.writeRecordingProperties(recording, m_RequestBuilder);
	}
	
	/**
	 * Set the conference PIN code
	 * 
	 * @param sConfPIN
	 */
	public void setConferencePIN(String sConfPIN) {
		
		// Written exactly as passed, with no check here.
		m_RequestBuilder.writeNode("ConfPIN", sConfPIN);
	}
	
	/**
	 * Set recording max duration
	 * 
	 * @param iMaxDuration
	 */
	public void setMaxDuration(int iMaxDuration) {
		
		// No range check here, so a zero or negative value is sent unchanged.
		m_RequestBuilder.writeNode("MaxRecordingDuration", iMaxDuration);
	}
}
