/*
 * Holds a change of the conference's available video geometries mode. ConfGID is stored as is,
 * State is converted to Layout.AvailableVideoGeometriesMode through XMLAPIHelper.parseEnumValue,
 * and other nodes are ignored.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

public class TpModeStateChangedNotification extends Notification {
	private String confGID;
	private Layout.AvailableVideoGeometriesMode availableGeometriesMode;

	public Layout.AvailableVideoGeometriesMode getAvailableVideoGeometriesMode() {
		return this.availableGeometriesMode;
	}

	public String getConfGID() {
		return this.confGID;
	}

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		// Each field stays null until its node is parsed, and a repeated node overwrites the
		// earlier value.
		if (name.equals("ConfGID"))
			this.confGID = value;
		else if (name.equals("State"))
			this.availableGeometriesMode = (Layout.AvailableVideoGeometriesMode) (Object) XMLAPIHelper.parseEnumValue(
					Layout.AvailableVideoGeometriesMode.class, value);
	}
}
