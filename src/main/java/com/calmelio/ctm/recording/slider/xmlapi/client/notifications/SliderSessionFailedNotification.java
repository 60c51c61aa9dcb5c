package com.calmelio.ctm.recording.slider.xmlapi.client.notifications;

import com.calmelio.ctm.recording.slider.xmlapi.XMLAPIConstants;

import java.util.LinkedList;
import java.util.logging.Logger;

public class SliderSessionFailedNotification extends AbstractSliderNotification
{
	private String reason;
	private String details;
	private String meetingID;
	
	@Override
	public void processElement(String name, String value, LinkedList<String> parents)
	{
		// Reason, Details and MeetingID (sent when the session has no ID) are read here, and other
		// top-level names, including SliderSessionID, go to the parent. Nested elements are only
		// logged.
		if(parents.isEmpty())
		{
			if(XMLAPIConstants.MEETING_ID.equals(name))
			{
				meetingID = value;
			}
			else if(XMLAPIConstants.REASON.equals(name))
			{
				reason = value;
			}
			else if(XMLAPIConstants.DETAILS.equals(name))
			{
				details = value;
			}
			else
			{
				super.processElement(name, value, parents);
			}
		}
		else
		{
			String packageName = this.getClass().getPackage().getName();
			Logger.getLogger(packageName).warning("Unknown " + getMessageName() + " element: " + name);
		}
	}

	/**
	 * Unlike the other notifications, the ID comes from the top-level element rather than a
	 * SliderSession node.
	 */
	@Override
	public String getSessionID()
	{
		return sliderSessionID;
	}

	public String getMeetingID()
	{
		return meetingID;
	}

	public String getReason()
	{
		return reason;
	}

	public String getDetails()
	{
		return details;
	}
}
