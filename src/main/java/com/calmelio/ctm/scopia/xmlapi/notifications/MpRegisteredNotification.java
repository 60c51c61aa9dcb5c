/*
 * Stores the MpID, MpType, IP, Version and Description node values of a notification into fields
 * as processResponseNode receives them. The getters read them back and return null for any node
 * that never arrived.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public class MpRegisteredNotification extends  Notification{
	private String mpID = null;
	private String iP = null;
	private String version = null;
	private String description = null;
	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		// Unmatched names are ignored, and a repeated name overwrites the earlier value. The
		// parents path is not consulted.
		if (name.equals("MpID"))
			this.mpID = value;
		else if (name.equals("MpType"))
			this.mpType = value;
		else if (name.equals("IP"))
			this.iP = value;
		else if (name.equals("Version"))
			this.version = value;
		else if (name.equals("Description"))
			this.description = value;
	}
	public String getDescription() {
		return description;
	}
	public String getIP() {
		return iP;
	}
	public String getMpID() {
		return mpID;
	}
	public String getMpType() {
		return mpType;
	}
	public String getVersion() {
		return version;
	}
	private String mpType = null;
}
