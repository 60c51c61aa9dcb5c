package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

/**
 * API notification for record request.
 */
public class RecordRequestNotification extends Notification {
	private String confGID;
	private String pid;
	private String recordingAction;

	/**
	 * Get Global conference ID.
	 * @return Global Conference Unique ID
	 */
	public String getConfGID() {
		return this.confGID;
	}
	
	/**
	 * Get participants PID.
	 * @return Participants PID
	 */
	public String getPID() {
		return this.pid;
	}

	/**
	 * Returns the recording action requested.
	 * @return Recording action
	 */
	public String getRecordingAction() {
		return recordingAction;
	}

	/**
	 * ConfGID, PID and Record are stored as raw strings. Anything else is ignored, and a field
	 * stays null when its node is absent.
	 */
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("ConfGID"))
			this.confGID = value;
		if (name.equals("PID"))
			this.pid = value;
		else if (name.equals("Record"))
			this.recordingAction = value;
	}
	
	
}
