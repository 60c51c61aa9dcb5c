/*
 * Copies every node of a conference-created notification into a ConferenceInfo through
 * setProperty, with no filtering by name.
 */
package com.calmelio.ctm.scopia.xmlapi.notifications;

import com.calmelio.ctm.scopia.ConferenceInfo;
import com.calmelio.ctm.scopia.Notification;

import java.util.LinkedList;

public class ConferenceCreatedNotification extends Notification {
	protected ConferenceInfo m_ConferenceInfo;
	
	public ConferenceCreatedNotification() {
		m_ConferenceInfo = createConferenceInfo();
	}
	
	public ConferenceInfo getConferenceInfo() {
		return m_ConferenceInfo;
	}
	
	@Override
	protected void processResponseNode(String name, String value, LinkedList<String> parents) {
		m_ConferenceInfo.setProperty(name, value);
	}
	
	/**
	 * Called from the constructor, so an override runs before the subclass's own fields are
	 * initialised and must not depend on them.
	 */
	protected ConferenceInfo createConferenceInfo() {
		return new ConferenceInfo();
	}
}
