/*
 * Adds a freeze flag to the IDs kept by ConferenceNotification; FreezeOn sets it, and all other
 * nodes go to the superclass.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class ConferenceFreezeUnfreezeNotification extends ConferenceNotification
{
	private boolean freezeOn;
	
	public ConferenceFreezeUnfreezeNotification()
	{
		freezeOn = false;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents)
	{
		if(name.equals("FreezeOn")) {
			// The flag starts false in the constructor, so a notification without FreezeOn reports
			// unfrozen.
			freezeOn = StringUtils.getBooleanFromString(value, false);
		}
		else
			super.processResponseNode(name, value, parents);
	}
	
	public boolean getFreezeOn() {
		return freezeOn;
	}
}
