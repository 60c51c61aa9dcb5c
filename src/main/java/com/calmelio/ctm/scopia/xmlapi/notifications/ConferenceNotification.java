/*
 * Base for conference events: it stores ConfGID and PID and ignores every other node, so it ends
 * the delegation chain that subclasses climb when a node name is not theirs.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public abstract class ConferenceNotification extends Notification {
	private String pID;
	private String confGID;
	
	public ConferenceNotification() {
		this.pID = null;
		this.confGID = null;
	}
	
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ConfGID")) {
			this.confGID = value;
		} else if (name.equals("PID")) {
			this.pID = value;
		} 
	}
	
	public String getConfGID() {
		return this.confGID;
	}
	
	public String getPID() {
		return this.pID;
	}
}
