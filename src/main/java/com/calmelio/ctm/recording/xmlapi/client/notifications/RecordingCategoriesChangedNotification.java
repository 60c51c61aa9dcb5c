/*
 * Collects the category names of a categories-changed notification into an added list and a
 * removed list, each in arrival order.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

import com.calmelio.ctm.recording.xmlapi.RecordingNotification;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Logger;

public class RecordingCategoriesChangedNotification extends RecordingNotification {
	/**
	 * Both lists are created on first use, so each stays null while no matching element has
	 * arrived.
	 */
	private ArrayList<String> added;
	private ArrayList<String> removed;

	public String[] getAddedCategories() {
		// Returns an empty array rather than null when nothing was added; for example, Added
		// values x then y give [x, y].
		return null != added ? added.toArray(new String[0]) : new String[0];
	}

	@Override
	public String getRecordingID() {
		return null;
	}

	public String[] getRemovedCategories() {
		return null != removed ? removed.toArray(new String[0]) : new String[0];
	}

	public void processElement(String name, String value, LinkedList<String> parents) {
		// Names are matched at any depth, since parents is never consulted.
		if (name.equals("Added")) {
			if (null == added) {
				added = new ArrayList<String>();
			}
			added.add(value);
		} else if (name.equals("Removed")) {
			if (null == removed) {
				removed = new ArrayList<String>();
			}
			removed.add(value);
		} else {
			Logger.getLogger(this.getClass().getPackage().getName()).warning("Unknown " + getMessageName() + " element: " + name);
		}
	}
}
