/*
 * Assigns categories to recordings; super(false) requires at least one recording ID, added through
 * the public addRecordingID.
 */
package com.calmelio.ctm.recording.xmlapi.client.requests;

public class AssignRecordingCategoryRequest extends AbstractRecordingCategoryRequest {
	public AssignRecordingCategoryRequest() {
		super(false);
		setMessageName("Assign_Recording_Category_Request");
	}

	@Override
	public void addRecordingID(String sRecordingID) {
		super.addRecordingID(sRecordingID);
	}
}
