package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

/**
 * Represents a Chair Control notification.
 *
 */
public class ChairControlNotification extends AbstractConferenceNotification
{
	private boolean m_bAccepted;

	
	/**
	 * Returns true if the request to make this participant a Chair was successful, otherwise returns false.
	 * @return true if the request to make this participant a Chair was successful, otherwise returns false.
	 */
	public boolean getAccepted()
	{
		return m_bAccepted;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// Accepted is matched at any depth, and other elements are ignored. The result stays false
		// until an Accepted element arrives.
		if (sName.equals("Accepted"))
		{
			m_bAccepted = StringUtils.getBooleanFromString(sValue);
		}
	}


}
