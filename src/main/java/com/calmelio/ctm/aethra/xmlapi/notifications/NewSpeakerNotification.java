package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Participant new speaker notification.
 *
 */
public class NewSpeakerNotification extends AbstractParticipantNotification
{

	/**
	 * The new speaker is identified only by the PID handled in the parent class.
	 */
	@Override
	protected void processResponseNode(String sName, String sValue,	LinkedList<String> xPath) 
	{
		// no processing required
	}

}
