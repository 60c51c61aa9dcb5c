package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Conference Terminated notification.
 *
 */
public class ConferenceTerminatedNotification extends AbstractConferenceNotification
{
	/**
	 * Only the ConfGID and Cookie handled by the base class are needed.
	 */
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> xPath)
	{
		// no action required
	}
}
