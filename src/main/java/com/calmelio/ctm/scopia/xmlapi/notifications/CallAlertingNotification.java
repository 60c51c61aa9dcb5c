/*
 * Adds a dial string to the conference and participant IDs kept by ConferenceNotification, and
 * passes every other node up to it.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class CallAlertingNotification extends ConferenceNotification {
	private String dialString;

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		// Either node name fills the same field, so if both arrive the later one wins.
		if (name.equals("DialStr") || name.equals("DialString")) {
			dialString = value;
		} else {
			super.processResponseNode(name, value, parents);
		}
	}

	public String getDialString() {
		return dialString;
	}
}
