/*
 * Holds the IP and registration flag from an authorizer update; processResponseNode fills them
 * node by node, and the getters read them afterwards.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class AuthorizerUpdatedNotification extends Notification {
	private String ip;
	private boolean registered;

	public AuthorizerUpdatedNotification() {	}
	
	public String getIP() {
		return ip;
	}
	
	public boolean getRegistred() {
		return registered;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("IP")) {
			ip = value;
		} else if (name.equals("Register")) {
			// Register is converted with StringUtils; without that node the flag keeps Java's
			// default, false.
			registered = StringUtils.getBooleanFromString(value, false);
		}
	}
}
