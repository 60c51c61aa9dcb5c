package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Participant;

import java.util.LinkedList;

/**
 * Represents a Participant disconnected because they were unable to be dialed.  
 *
 */
public class FailedCallNotification extends AbstractParticipantNotification
{
	private Participant.DisconnectReason m_DisconnectReason;
	
	/**
	 * Returns the reason why the Participant could not be called.
	 * 
	 * @return the reason why the Participant could not be called.
	 */
	public Participant.DisconnectReason getDisconnectReason()
	{
		return m_DisconnectReason;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (sName.equals("DiscRsn"))
		{
			// The numeric DiscRsn code is mapped through DisconnectReason.valueOf(int). The reason
			// stays null if no DiscRsn element arrives, and a non-numeric value throws.
			m_DisconnectReason = Participant.DisconnectReason.valueOf(Integer.parseInt(sValue));
		}
	}

}
