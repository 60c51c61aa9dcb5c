/*
 * Records why a conference was terminated and leaves ConfGID, PID and any other node to
 * ConferenceNotification.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import java.util.LinkedList;

public class ConferenceTerminatedNotification extends ConferenceNotification {

	/**
	 * Null until a TerminationReason node arrives; it is protected, so subclasses can read or set
	 * it.
	 */
	protected String terminationReason;
	
	public ConferenceTerminatedNotification() { }

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("TerminationReason")) {
			this.terminationReason = value;
		} else {
			super.processResponseNode(name, value, parents);
		}
		
	}	
	
	public String getTerminationReason()
	{
		return this.terminationReason;
	}
}
