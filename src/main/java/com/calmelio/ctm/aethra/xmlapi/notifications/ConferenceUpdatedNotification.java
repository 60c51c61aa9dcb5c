package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Conference Updated notification.
 *
 */
public class ConferenceUpdatedNotification extends AbstractConferenceNotification
{
	private int m_iCurrParts;

	/**
	 * Returns the current number of participants in the video conference.
	 * @return the current number of participants in the video conference.
	 */
	public int getCurrentParticipants()
	{
		return m_iCurrParts;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// The element is named CurParts. A non-numeric value throws NumberFormatException, and the
		// count stays 0 if the element is absent.
		if (sName.equals("CurParts"))
		{
			m_iCurrParts = Integer.parseInt(sValue);
		}
	}

}
