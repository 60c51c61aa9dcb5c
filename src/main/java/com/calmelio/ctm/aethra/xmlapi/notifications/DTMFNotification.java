package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Participant's DTMF notification.
 *
 */
public class DTMFNotification extends AbstractParticipantNotification
{
	private int m_iDTMF;


	/**
	 * Returns the Participant's DTMF.
	 * @return the Participant's DTMF.
	 */
	public int getDTMF()
	{
		return m_iDTMF;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (sName.equals("DTMF"))
		{
			// DTMF is parsed as a decimal int. A non-numeric value throws NumberFormatException.
			m_iDTMF = Integer.parseInt(sValue);
		}
	}

}
