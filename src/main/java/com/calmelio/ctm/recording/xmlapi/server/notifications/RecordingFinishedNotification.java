package com.calmelio.ctm.recording.xmlapi.server.notifications;

import com.calmelio.ctm.recording.IRecordedMeeting;

/**
* This notification message notifies the listening server that a recording is
* finished.
*/
public class RecordingFinishedNotification extends AbstractRecordingNotification {
    
	public RecordingFinishedNotification() {
		m_sMessageName = "Recording_Finished_Notification";
	}

	/**
	 * Recording info is the only exposed payload. If it is unset, getMessageBody throws
	 * IllegalStateException.
	 */
	@Override
	public void setRecordingInfo(IRecordedMeeting recordingInfo) {
		super.setRecordingInfo(recordingInfo);
	}
	
}
