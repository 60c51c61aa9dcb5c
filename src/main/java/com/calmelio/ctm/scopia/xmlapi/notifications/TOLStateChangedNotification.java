/*
 * Holds a frame-title state change. processResponseNode stores the ConfGID, LID and PID nodes as
 * strings, converts State to a Layout.FrameTitleState through XMLAPIHelper.parseEnumValue, and
 * ignores other nodes. Each getter returns null until its node arrives.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.conference.Layout;
import com.calmelio.ctm.scopia.Notification;
import com.calmelio.ctm.xmlapi.XMLAPIHelper;

import java.util.LinkedList;

/**
 * Frame title state change notification.
 */
public class TOLStateChangedNotification extends Notification {
	private String confGID;
	private String lid;
	private String pid;
	private Layout.FrameTitleState state;

	public String getConfGID() {
		return this.confGID;
	}

	public String getLayoutID() {
		return lid;
	}

	public String getParticipantID() {
		return this.pid;
	}


	public Layout.FrameTitleState getState() {
		return state;
	}

	@Override
	protected void processResponseNode(String name, String value,
			LinkedList<String> parents) {
		if (name.equals("ConfGID")) {
			confGID = value;
		} else if (name.equals("LID")) {
			lid = value;
		} else if (name.equals("PID")) {
			pid = value;
		} else if (name.equals("State")) {
			// Casting via Object compiles whatever the helper's declared return type is; a result
			// that is not a FrameTitleState fails with ClassCastException here.
			state = (Layout.FrameTitleState) (Object) XMLAPIHelper.parseEnumValue(Layout.FrameTitleState.class, value);
		}
	}
}
