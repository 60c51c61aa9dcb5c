/*
 * Notification carrying only a recording ID; the public setRecordingID feeds the ID branch of the
 * inherited body builder.
 */
package com.calmelio.ctm.recording.xmlapi.server.notifications;

public class RecordingDeletedNotification extends AbstractRecordingNotification {
	
	public RecordingDeletedNotification() {
		m_sMessageName = "Recording_Deleted_Notification";
	}
	
	@Override
	public void setRecordingID(String sRecordingID) {
		super.setRecordingID(sRecordingID);
	}

}
