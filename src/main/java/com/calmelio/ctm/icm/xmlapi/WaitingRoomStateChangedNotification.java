/*
 * Extends the parent waiting-room notification with a start-recording flag parsed from the
 * RecordImmediately element.
 */
package com.calmelio.ctm.icm.xmlapi;

import static com.calmelio.ctm.icm.xmlapi.XMLAPIConstants.*;

import com.calmelio.ctm.util.StringUtils;

import java.util.LinkedList;

public class WaitingRoomStateChangedNotification extends com.calmelio.ctm.scopia.xmlapi.notifications.WaitingRoomStateChangedNotification {

	private boolean m_bStartRecording;
	
	public boolean getStartRecording() { return m_bStartRecording; }
			
	protected void processResponseNode(String sName, String sValue, LinkedList<String> parents) {
		// The parsed flag is overwritten each time this element appears. Every other name goes to
		// the parent.
		if (sName.equals(RECORDIMMEDIATELY))
			m_bStartRecording = StringUtils.getBooleanFromString(sValue);
		else
			super.processResponseNode(sName, sValue, parents);		
	}
}
