package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

/**
 * API Notification for operator's presence.
 */
public class OperatorOnlineNotification extends ConferenceNotification {
	private boolean isOn = false;

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		// False is passed as the default, so a missing IsOn node reads as off.
		if (name.equals("IsOn"))
			this.isOn = StringUtils.getBooleanFromString(value, false);
		else
			super.processResponseNode(name, value, parents);
	}

	/**
	 * Returns value of the isOn flag.
	 * @return isOn flag value (boolean)
	 */
	public Boolean getIsOn() {
		// Autoboxed from a primitive, so this never returns null.
		return isOn;
	}
}
