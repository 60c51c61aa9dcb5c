/*
 * Reads the Volume node as an integer; other nodes go to ConferenceChannelNotification.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class ParticipantVolumeSetNotification extends  ConferenceChannelNotification{
	private Integer volume = 0;

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("Volume"))
			try {
				// decode also accepts hex, so "0x10" gives 16. Unparsable input keeps the prior
				// value, initially 0.
				this.volume = Integer.decode(value);
			} catch (NumberFormatException e) {
			}
		else
			super.processResponseNode(name, value, parents);
	}

	
	public Integer getVolume() {
		return volume;
	}
	
}
