/*
 * Assign request exposing both the category names and the recording IDs collected from its two
 * lists.
 */
package com.calmelio.ctm.recording.xmlapi.server.requests;

public class AssignRecordingCategoryRequest extends AbstractRecordingRequest {

	@Override
	public String[] getCategoryList() {
		return super.getCategoryList();
	}

	@Override
	public String[] getRecordingIDList() {
		return super.getRecordingIDList();
	}

}
