/*
 * Delete request returning every recording ID, taken from a RecordingID_List or a single top-level
 * RecordingID.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class DeleteRecordingRequest extends AbstractRecordingRequest {

	@Override
	public String[] getRecordingIDList() {
		return super.getRecordingIDList();
	}
	
}
