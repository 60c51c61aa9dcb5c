/*
 * Deletion notice reporting the recording ID taken from the top-level RecordingID element.
 */
package com.calmelio.ctm.recording.xmlapi.client.notifications;

public class RecordingDeletedNotification extends AbstractRecordingNotification {
	@Override
	public String getRecordingID() {
		return m_sRecordingID;
	}
}
