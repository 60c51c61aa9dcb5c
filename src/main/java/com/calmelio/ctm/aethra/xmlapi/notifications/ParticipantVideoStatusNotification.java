package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Participant;

import java.util.LinkedList;

/**
 * Represents a Participant video status notification.
 *
 */
public class ParticipantVideoStatusNotification extends AbstractParticipantNotification
{
	private Participant.VideoStatus m_VideoStatus;

	/**
	 * Returns the Participant's video status.
	 * @return the Participant's video status.
	 */
	public Participant.VideoStatus getVideoStatus()
	{
		return m_VideoStatus;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (sName.equals("VideoStatus"))
		{
			// The numeric code is mapped through VideoStatus.valueOf(int). A non-numeric value
			// throws NumberFormatException, and the status stays null if the element is absent.
			m_VideoStatus = Participant.VideoStatus.valueOf(Integer.parseInt(sValue));
		}
	}

}
