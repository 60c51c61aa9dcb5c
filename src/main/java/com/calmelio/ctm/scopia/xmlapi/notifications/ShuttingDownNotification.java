package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * API Notification when server shutting down.
 */
public class ShuttingDownNotification extends  Notification{
	/**
	 * Null when the notification carries no Reason node.
	 */
	private String reason;

	/**
	 * Returns the reason for server shutdown.
	 * @return Shutdown reason
	 */
	public String getReason() {
		return reason;
	}

	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("Reason"))
			this.reason = value;
	}
}
