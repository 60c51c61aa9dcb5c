package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

/**
 * API Notification for a new speaker in the conference.
 */
public class NewSpeakerNotification extends  ConferenceNotification{
	private String mixerID = null;
	/**
	 * MixerID is kept here and other nodes go to ConferenceNotification, so mixerID stays null
	 * when absent.
	 */
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("MixerID"))
			this.mixerID = value;
		else
			super.processResponseNode(name, value, parents);

	}
	/**
	 * Returns the Mixer ID.
	 * @return The mixer's id
	 */
	public String getMixerID() {
		return mixerID;
	}
}
