package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Conference;

import java.util.LinkedList;

/**
 * Represents a Video Mode Changed notification.
 *
 */
public class VideoModeChangedNotification extends AbstractConferenceNotification
{
	private Conference.VideoMode m_VideoMode;

	/**
	 * Returns the new video mode.
	 * @return the new video mode.
	 */
	public Conference.VideoMode getVideoMode()
	{
		return m_VideoMode;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (sName.equals("VideoMode"))
		{
			// The numeric code is mapped through VideoMode.valueOf(int). A non-numeric value
			// throws NumberFormatException, and the mode stays null if the element is absent.
			m_VideoMode = Conference.VideoMode.valueOf(Integer.parseInt(sValue));
		}
	}

}
