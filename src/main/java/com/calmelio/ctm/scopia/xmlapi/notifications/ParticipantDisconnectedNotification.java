package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

/**
 * API Notification for a participant being disconnected from the conference.
 */
public class ParticipantDisconnectedNotification extends  ConferenceNotification{
	private String newPID = null;
	private String discRsn = null;

	/**
	 * NewPID and DiscRsn are kept here and everything else goes to ConferenceNotification; either
	 * getter returns null when its node is absent.
	 */
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("NewPID")) this.newPID = value;
		else if (name.equals("DiscRsn")) this.discRsn = value;
		else super.processResponseNode(name, value, parents);
	}

	/**
	 * Get new participant's PID.
	 * @return new participant's PID
	 */
	public String getNewPID() {
		return newPID;
	}

	/**
	 * Get Disconnect reason.
	 * @return Disconnect reason for participant
	 */
	public String getDiscReason() {
		return discRsn;
	}
}
