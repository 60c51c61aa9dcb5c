/*
 * Abstract layer that captures the layout ID (LID) and passes all other nodes to
 * ConferenceNotification for the conference and participant IDs.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public abstract class ConferenceLayoutNotification extends ConferenceNotification {

	private String lID;

	public ConferenceLayoutNotification() {
		this.lID = null;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("LID")) {
			this.lID = value;
		} else {
			super.processResponseNode(name, value, parents);
		}
	}

	public String getLID()
	{
		return this.lID;
	}
}
