package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.recording.IRecordedMeeting;

/**
* This notification message notifies the listening server that information
* on a recording has changed.
*/
public class RecordingUpdatedNotification extends AbstractRecordingNotification {

	public RecordingUpdatedNotification() {
		m_sMessageName = "Recording_Updated_Notification";
	}
	
	/**
	 * Only recording info is exposed. Each call replaces the previous value, and building without
	 * one throws IllegalStateException.
	 */
	@Override
	public void setRecordingInfo(IRecordedMeeting recordingInfo) {
		super.setRecordingInfo(recordingInfo);
	}
	
}
