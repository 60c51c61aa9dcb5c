/*
 * Adds the IsWaiting flag to ConferenceNotification parsing, defaulting to false; all other nodes
 * go to the superclass.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class WaitingRoomStateChangedNotification extends  ConferenceNotification{
	private boolean isWaiting = false;

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("IsWaiting"))
			this.isWaiting = StringUtils.getBooleanFromString(value, false);
		else
			super.processResponseNode(name, value, parents);
	}

	/**
	 * Returns the Notification's isWaiting.
	 * @return Is Waiting
	 */
	public boolean getIsWaiting() {
		// Returns false if no IsWaiting node was received.
		return  isWaiting;
	}

}
