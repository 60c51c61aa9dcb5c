package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Participant disconnected notification.
 *
 */
public class ParticipantDisconnectedNotification extends AbstractParticipantNotification
{

	/**
	 * Only the PID, ConfGID and Cookie handled by the parent classes are needed.
	 */
	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// no additional processing is required
	}

}
