package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.recording.IRecordedMeeting;

/**
* This notification message notifies the listening server that a recording
* has started and provides information about the recording.
*/
public class RecordingStartedNotification extends AbstractRecordingNotification {
    
	public RecordingStartedNotification() {
		m_sMessageName = "Recording_Started_Notification";
	}

	/**
	 * Recording info is the only payload exposed here. If it is never set, building the body
	 * throws IllegalStateException.
	 */
	@Override
	public void setRecordingInfo(IRecordedMeeting recordingInfo) {
		super.setRecordingInfo(recordingInfo);
	}
	
}
