/*
 * Finishing notice whose recording ID is read from the parsed Recording element; both getters
 * return null if no top-level Recording element arrived.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

import com.calmelio.ctm.recording.IRecordedMeeting;

public class RecordingFinishedNotification extends AbstractRecordingNotification {
	@Override
	public String getRecordingID() {
		return null != m_RecordingInfo ? m_RecordingInfo.getID() : null;
	}

	public IRecordedMeeting getRecordingInfo() {
		return m_RecordingInfo;
	}
}
