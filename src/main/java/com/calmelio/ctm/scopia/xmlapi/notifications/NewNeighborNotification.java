package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * Notification for new neighbor.
 */
public class NewNeighborNotification extends Notification {

	/**
	 * Every node is discarded; only the arrival of this notification matters.
	 */
	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		// carries no fields to parse
	}

}
