/*
 * Collects the conference GID, participant ID and call status from a call-progress notification.
 * It extends Notification directly, so it keeps its own copies of ConfGID and PID instead of using
 * ConferenceNotification's.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public class CallInProgressNotification extends Notification {
	private String confGID;
	private String pid;
	private String status;
	
	public CallInProgressNotification() {
	}
	
	public String getConfGID() {
		return confGID;
	}
	
	public String getParticipantID() {
		return pid;
	}
	
	public String getCallStatus() {
		return status;
	}

	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		if (name.equals("ConfGID")) {
			confGID = value;
		}  else if (name.equals("PID")) {
			pid = value;
		} else if (name.equals("Status")) {
			status = value;
		}
	}
}
