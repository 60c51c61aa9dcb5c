package com.calmelio.ctm.aethra.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

/**
 * Handles parsing and state of a Conference Freeze Unfreeze notification.
 *
 */
public class ConferenceFreezeUnfreezeNotification extends AbstractConferenceNotification
{
	private boolean m_bFreezeOn;

	/**
	 * Returns true if the video conference is frozen.
	 * @return true if the video conference is frozen, otherwise returns false.
	 */
	public boolean getFreezeOn()
	{
		return m_bFreezeOn;
	}

	@Override
	protected void processResponseNode(String sName, String sValue, LinkedList<String> xPath)
	{
		// FreezeOn is matched at any depth. The value stays false until that element arrives.
		if (sName.equals("FreezeOn"))
		{
			m_bFreezeOn = StringUtils.getBooleanFromString(sValue);
		}
	}

}
