/*
 * Deletes the recordings listed in a RecordingID_List; at least one ID is required, otherwise
 * toByteArray throws.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class DeleteRecordingRequest extends AbstractRecordingRequest {
	public DeleteRecordingRequest() {
		super(true, false);
		setMessageName("Delete_Recording_Request");
	}

	@Override
	public void addRecordingID(String sRecordingID) {
		super.addRecordingID(sRecordingID);
	}
}
