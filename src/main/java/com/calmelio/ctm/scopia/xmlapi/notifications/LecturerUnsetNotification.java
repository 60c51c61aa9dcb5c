package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class LecturerUnsetNotification extends  ConferenceNotification{
	private String reason;
	/**
	 * Returns reason for the notification.
	 * @return The Reason for the notification
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * LectureModeUnsetReason fills reason; every other node goes to ConferenceNotification, so
	 * reason stays null when absent.
	 */
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("LectureModeUnsetReason"))
			reason = value;
		else
			super.processResponseNode(name, value, parents);
	}
}
