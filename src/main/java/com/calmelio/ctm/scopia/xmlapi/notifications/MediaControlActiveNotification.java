package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public class MediaControlActiveNotification extends Notification {
	private String confGID;
	private String pid;

	/**
	 * Returns conferences (owning the participant) Globally Unique ID.
	 * 
	 * @return Conference Global Unique ID
	 */
	public String getConfGID() {
		return this.confGID;
	}

	/**
	 * Returns Participants PID.
	 * 
	 * @return PID of the participant
	 */
	public String getParticipantID() {
		return this.pid;
	}

	/**
	 * Only ConfGID and PID are kept and all other nodes are ignored, so either getter returns null
	 * until its node arrives.
	 */
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("ConfGID"))
			this.confGID = value;
		else if (name.equals("PID"))
			this.pid = value;
	}
}
