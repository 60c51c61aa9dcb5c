/*
 * Builds a Participant from a new-participant notification: startElement creates it when a Part
 * element opens, and processResponseNode sets its properties from values directly inside Part.
 */
package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.aethra.Helper;
import com.calmelio.ctm.aethra.Participant;

import java.util.LinkedList;

/**
 * Represents a New Participant notification.
 *
 */
public class NewParticipantNotification extends AbstractConferenceNotification
{

	private Participant m_Participant;
	
	public Participant getParticipant()
	{
		return m_Participant;
	}

	@Override
	public void startElement(String sName, LinkedList<String> xPath)
	{
		if (sName.equals("Part"))
		{
			// A second Part element replaces the earlier Participant, so only the last one is
			// returned.
			m_Participant = new Participant();
		}
		else super.startElement(sName, xPath);
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		if (null != xPath && !xPath.isEmpty() && xPath.getLast().equals("Part"))
		{
			Helper.setParticipantProperty(m_Participant, sName, sValue);
		}
	}
	

}
