package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Abstract base class for all notifications that relate to a conference participant.
 *
 */
public abstract class AbstractParticipantNotification extends AbstractConferenceNotification
{
	private String m_sPID;
	
	public String getPID()
	{
		return m_sPID;
	}

	/**
     * Processes XML elements.
     * Handles the PID (which is common to all Participant related notifications.)
     */
	@Override
	public void processElement(String sName, String sValue, LinkedList<String> xPath)
	{		
		// PID is taken at any nesting depth before the base class sees it, so subclasses never
		// receive a PID element.
		if (sName.equals("PID"))
		{
			m_sPID = sValue;
		}
		else
		{
			super.processElement(sName, sValue, xPath);
		}
	}

}
