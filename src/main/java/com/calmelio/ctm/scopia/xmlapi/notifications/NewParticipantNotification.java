/*
 * Builds a ParticipantInfo from notification nodes. ConfGID goes to setConfGID, and every other
 * node, with its parent path, is handed to setProperty.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.scopia.ParticipantInfo;

import java.util.LinkedList;

/**
 * New participant notification.
 */
public class NewParticipantNotification extends Notification {
	protected ParticipantInfo participant = createParticipantInfo();
	
	/**
	 * Get Participant information.
	 * @return ParticipantInfo
	 */
	public ParticipantInfo getParticipantInfo() {
		return participant;
	}

	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ConfGID")) participant.setConfGID(value);
		else participant.setProperty(name, value, parents);
	}
	
	/**
	 * Called from the field initializer during construction, so an override runs before the
	 * subclass's own fields are initialized.
	 */
	protected ParticipantInfo createParticipantInfo() {
		return new ParticipantInfo();
	}
}
