package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Participant;

import java.util.LinkedList;

/**
 * Represents a Participant audio status notification.  
 *
 */
public class ParticipantAudioStatusNotification extends AbstractParticipantNotification
{
	private Participant.AudioStatus m_AudioStatus;

	/**
	 * Returns the Participant's audio status.
	 * @return the Participant's audio status.
	 */
	public Participant.AudioStatus getAudioStatus()
	{
		return m_AudioStatus;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (sName.equals("AudioStatus"))
		{
			// The numeric code is mapped through AudioStatus.valueOf(int). A non-numeric value
			// throws NumberFormatException, and the status stays null if the element is absent.
			m_AudioStatus = Participant.AudioStatus.valueOf(Integer.parseInt(sValue));
		}
	}

}
