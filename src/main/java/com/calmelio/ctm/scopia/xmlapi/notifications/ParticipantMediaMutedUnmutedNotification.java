package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

/**
 * API Notification for a participant's media being muted/unmuted.
 */
public class ParticipantMediaMutedUnmutedNotification extends ConferenceChannelNotification{
	private boolean muteOn = false;

	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		// False is passed as the default, so a missing MuteOn reads as unmuted. Other nodes go to
		// the channel superclass.
		if (name.equals("MuteOn")) this.muteOn = StringUtils.getBooleanFromString(value, false);
		else super.processResponseNode(name, value, parents);
	}

	/**
	 * Get muted state.
	 * @return Boolean muted state, true if muted, false otherwise.
	 */
	public Boolean getMuteOn() {
		return muteOn;
	}
}
