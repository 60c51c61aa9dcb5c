package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

/**
 * API Notification for a participant set in a breakout session. 
 */
public class ParticipantSetToBreakoutSessionNotification extends ConferenceNotification {
	/**
	 * -1 remains when BOSID is absent or not a valid integer.
	 */
	private Integer bOSID = -1;

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("BOSID"))
			try {
				// Integer.decode accepts hex and octal: "0x1F" gives 31, "010" gives 8.
				this.bOSID = Integer.decode(value);
			} catch (NumberFormatException e) {
			}
		else
			super.processResponseNode(name, value, parents);
	}

	/**
	 * Returns the breakout session ID which the participant was set to.
	 * @return Breakout session id to which participant was set
	 */
	public Integer getBOSID() {
		return bOSID;
	}
}
