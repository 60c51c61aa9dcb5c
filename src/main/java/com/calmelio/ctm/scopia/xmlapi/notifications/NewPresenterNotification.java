package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

/**
 * API Notification for a new Presenter in the conference.
 */
public class NewPresenterNotification extends Notification {
	private String confGID;
	private String pid;
	private boolean isPresenting;
		
	/**
	 * Returns if confernce is presenting.
	 * @return true if presenting, false otherwise.
	 */
	public boolean isPresenting() {
		return isPresenting;
	}

	/**
	 * Returns conference Globally Unique ID.
	 * @return Conference Globally Unique ID.
	 */
	public String getConfGID() {
		return confGID;
	}
	
	/**
	 * Returns participants PID.
	 * @return Participants PID.
	 */
	public String getPID() {
		return pid;
	}

	/**
	 * Presenting is read through StringUtils as a boolean; isPresenting stays false if that node
	 * never arrives.
	 */
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ConfGID")) confGID = value;
		if (name.equals("PID")) pid = value;
		else if (name.equals("Presenting")) isPresenting = StringUtils.getBooleanFromString(value);
	}
}
