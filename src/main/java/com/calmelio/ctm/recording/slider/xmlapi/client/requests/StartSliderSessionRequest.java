/*
 * Builds a Start_Slider_Session_Request by appending MeetingID, PresenterID and MeetingPIN nodes
 * to the request builder. It extends XMLRequest directly because it names no session ID.
 */
package com.calmelio.ctm.recording.slider.xmlapi.client.requests;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;
import com.calmelio.ctm.xmlapi.XMLRequest;

public class StartSliderSessionRequest extends XMLRequest
{
	public StartSliderSessionRequest()
	{
		setMessageName(XMLAPIConstants.START_SLIDER_SESSION_REQUEST);
	}

	public void setMeetingID(String meetingID)
	{
		m_RequestBuilder.writeNode(XMLAPIConstants.MEETING_ID, meetingID);
	}
	
	public void setPresenterID(String presenterID)
	{
		m_RequestBuilder.writeNode(XMLAPIConstants.PRESENTER_ID, presenterID);
	}
	
	/**
	 * The PIN arrives as a char array and is written through writeNodeFromCharArray, not as a
	 * String.
	 */
	public void setMeetingPIN(char[] meetingPIN)
	{
		m_RequestBuilder.writeNodeFromCharArray(XMLAPIConstants.MEETING_PIN, meetingPIN);
	}
}
