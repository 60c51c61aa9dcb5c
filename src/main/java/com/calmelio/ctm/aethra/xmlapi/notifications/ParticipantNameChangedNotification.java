package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Participant name changed notification.
 *
 */
public class ParticipantNameChangedNotification extends AbstractParticipantNotification
{
	private String m_sName;
	private String m_sNumber;
	
	/**
	 * Returns the participant's new name.
	 * @return the participant's new name.
	 */
	public String getName()
	{
		return m_sName;
	}
	
	/**
	 * Returns the participant's dialing number.
	 * @return the participant's dialing number.
	 */
	public String getNumber()
	{
		return m_sNumber;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// Name and Number are matched at any depth and stay null when absent. A repeated element
		// overwrites the earlier value.
		if (sName.equals("Name"))
		{
			m_sName = sValue;
		}
		else if (sName.equals("Number"))
		{
			m_sNumber = sValue;
		}
	}

}
