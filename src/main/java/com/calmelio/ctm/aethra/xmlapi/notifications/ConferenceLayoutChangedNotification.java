package com.calmelio.ctm.aethra.xmlapi.notifications;

import java.util.LinkedList;

/**
 * Represents a Conference Layout Changed notification.
 *
 */
public class ConferenceLayoutChangedNotification extends AbstractConferenceNotification
{
	/**
	 * Only the ConfGID and Cookie handled by the base class are needed.
	 */
	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		//no action  required
	}
}
